/*
 * Robolectric tests of the launch flow: the package's launcher intent must open SplashActivity,
 * and after its fade the splash hands over to the next screen. On a first run that screen is the
 * guide, and the guide's last page saves the first-start flag and opens the main screen. Once the
 * flag is false, the splash goes straight to the main screen. A badge on the splash shows only
 * when the UMENG_CHANNEL meta-data is taobao.
 */
package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.R;
import com.duowan.bbs.SettingsPrefs;
import com.duowan.bbs.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        // Called for its effect before each test; the returned server is not kept.
        StandIns.forum();
    }

    private SplashActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Confirms that the manifest's launcher entry is the splash, so the test starts the app
        // the way the home screen would.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private Intent afterFade(SplashActivity splash) {
        // Moves the main looper's clock forward by 1100 ms, enough to run the step that follows
        // the fade, which must finish the splash and start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheGuideWhoseLastPageOpensTheMainScreen() {
        Intent next = afterFade(launch());
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // Page index 3 is the last of the four, and smoothScroll is off so the change takes effect
        // at once.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Fetches the view the adapter uses for the last page, since clicking that page is what
        // ends the guide.
        View lastPage = (View) pager.getAdapter().instantiateItem((ViewGroup) pager, 3);
        lastPage.performClick();

        // The default of true would be returned if nothing had been saved, so false proves the
        // guide stored the flag.
        assertFalse(SettingsPrefs.getBoolean("is_first_start_app", true));
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterRunsGoStraightToTheMainScreenAndShowTheBadgeOnlyForTaobao() throws Exception {
        SettingsPrefs.putBoolean("is_first_start_app", false);
        SplashActivity splash = launch();
        assertEquals(View.GONE, splash.findViewById(R.id.iv_shoufa).getVisibility());
        assertEquals(MainActivity.class.getName(), afterFade(splash).getComponent().getClassName());

        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Changing the channel in the package's meta-data makes the next launch show the badge,
        // while the earlier launch without it kept the badge hidden.
        info.applicationInfo.metaData.putString("UMENG_CHANNEL", "taobao");
        assertEquals(View.VISIBLE, launch().findViewById(R.id.iv_shoufa).getVisibility());
    }
}
