package com.duowan.bbs.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.SettingsPrefs;
import com.duowan.bbs.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        StandIns.forum();
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup();
    }

    /** The screen that the activity started last, which must be of the type, set up from its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity activity, int id) {
        return ((ToggleButton) activity.findViewById(id)).isChecked();
    }

    private static boolean[] selected(Activity activity, int... ids) {
        boolean[] selected = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            selected[i] = activity.findViewById(ids[i]).isSelected();
        }
        return selected;
    }

    @Test
    public void hubOpensItsScreensSaysThereIsNoUpdateAndOpensTheFeedbackForum() {
        SettingActivity hub = open(SettingActivity.class).get();
        int[] rows = {R.id.rl_browsing_setting, R.id.rl_message_alerts, R.id.rl_privacy_setting, R.id.rl_features,
                R.id.rl_about};
        Class<?>[] screens = {SettingBrowsingActivity.class, SettingMessageAlertActivity.class,
                SettingPrivacyActivity.class, SettingFeaturesActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
        hub.findViewById(R.id.rl_version_info).performClick();
        StandIns.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        hub.findViewById(R.id.rl_feedback).performClick();
        Intent feedback = shadowOf(hub).getNextStartedActivity();
        assertEquals(AttentionActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(2174, feedback.getIntExtra("com.duowan.bbs.FID", 0));
    }

    @Test
    public void browsingSavesNightModeAndItsChoosersChangeFontSizeAndPictureQuality() {
        ActivityController<SettingBrowsingActivity> controller = open(SettingBrowsingActivity.class);
        SettingBrowsingActivity browsing = controller.get();
        assertEquals("中", text(browsing, R.id.tv_font_size));
        assertEquals("智能优化", text(browsing, R.id.tv_image_quality));
        browsing.findViewById(R.id.btn_night_mode).performClick();
        assertTrue(checked(open(SettingBrowsingActivity.class).get(), R.id.btn_night_mode));

        browsing.findViewById(R.id.rl_font_size_setting).performClick();
        SettingFontSizeActivity fontSize = next(browsing, SettingFontSizeActivity.class);
        int[] sizes = {R.id.iv_font_size_large, R.id.iv_font_size_middle, R.id.iv_font_size_small};
        assertArrayEquals(new boolean[]{false, true, false}, selected(fontSize, sizes));
        fontSize.findViewById(R.id.rl_font_size_large).performClick();
        assertArrayEquals(new boolean[]{true, false, false}, selected(fontSize, sizes));
        assertEquals(1.15f, SettingsPrefs.getFontScale(), 0);

        browsing.findViewById(R.id.rl_image_quality_setting).performClick();
        SettingImageQualityActivity quality = next(browsing, SettingImageQualityActivity.class);
        quality.findViewById(R.id.rl_quality_low).performClick();
        assertArrayEquals(new boolean[]{false, false, true, false}, selected(quality, R.id.iv_quality_auto,
                R.id.iv_quality_height, R.id.iv_quality_low, R.id.iv_quality_close));
        assertEquals(2, SettingsPrefs.getImageSetting());

        controller.pause().resume();
        assertEquals("大", text(browsing, R.id.tv_font_size));
        assertEquals("低质量", text(browsing, R.id.tv_image_quality));
    }

    @Test
    public void featuresShowTheCacheSizeAndClearEmptiesTheCacheFolderAndTheApiCache() throws IOException {
        File cacheFolder = new File(AppContext.getInstance().getCachePath());
        File apiCache = new File(AppContext.getInstance().getCacheDir(), "volley");
        apiCache.mkdirs();
        try (FileOutputStream page = new FileOutputStream(new File(cacheFolder, "page"));
             FileOutputStream answer = new FileOutputStream(new File(apiCache, "answer"))) {
            page.write(new byte[2048]);
            answer.write(new byte[1024]);
        }
        SettingFeaturesActivity features = open(SettingFeaturesActivity.class).get();
        StandIns.waitFor(() -> "3.00KB".equals(text(features, R.id.tv_cache_size)));

        features.findViewById(R.id.rl_clear_cache).performClick();
        StandIns.waitFor(() -> "0B".equals(text(features, R.id.tv_cache_size)));
        assertEquals(0, cacheFolder.list().length);
        assertEquals(0, apiCache.list().length);
    }

    @Test
    public void messageAlertTogglesAreSavedAndDoNotDisturbReachesTheNotices() {
        SettingMessageAlertActivity alerts = open(SettingMessageAlertActivity.class).get();
        int[] toggles = {R.id.btn_message_alert, R.id.btn_message_alert_voice, R.id.btn_message_alert_vibration,
                R.id.btn_message_alert_reply, R.id.btn_message_alert_at, R.id.btn_message_alert_new_fan,
                R.id.btn_message_alert_chat};
        for (int id : new int[]{R.id.btn_message_alert_reply, R.id.btn_message_alert_chat, R.id.btn_message_alert}) {
            alerts.findViewById(id).performClick();
        }
        assertTrue(ShadowLog.getLogsForTag("PushManager").stream().anyMatch(l -> l.msg.equals("setNoDisturbMode 0:0-23:59")));
        SettingMessageAlertActivity again = open(SettingMessageAlertActivity.class).get();
        boolean[] shown = new boolean[toggles.length];
        for (int i = 0; i < toggles.length; i++) {
            shown[i] = checked(again, toggles[i]);
        }
        assertArrayEquals(new boolean[]{true, false, false, false, true, true, false}, shown);

        again.findViewById(R.id.btn_message_alert).performClick();
        assertTrue(checked(again, R.id.btn_message_alert_voice));
        again.findViewById(R.id.btn_message_alert_voice).performClick();
        again.findViewById(R.id.btn_message_alert_vibration).performClick();
        assertTrue(checked(again, R.id.btn_message_alert));
    }

    @Test
    public void privacySavesLocationAndEachVisibilityChoiceComesBackToItsRow() {
        ActivityController<SettingPrivacyActivity> controller = open(SettingPrivacyActivity.class);
        SettingPrivacyActivity privacy = controller.get();
        privacy.findViewById(R.id.btn_location_privacy).performClick();
        assertFalse(checked(open(SettingPrivacyActivity.class).get(), R.id.btn_location_privacy));

        int[] rows = {R.id.rl_threads_privacy, R.id.rl_followers_privacy, R.id.rl_fans_privacy};
        int[] choices = {R.id.rl_privacy_none_visible, R.id.rl_privacy_friends_visible, R.id.rl_privacy_full_visible};
        int[] marks = {R.id.iv_privacy_none_visible, R.id.iv_privacy_friends_visible, R.id.iv_privacy_full_visible};
        String[] titles = {"我的帖子", "我的关注", "我的粉丝"};
        for (int i = 0; i < rows.length; i++) {
            privacy.findViewById(rows[i]).performClick();
            SettingPrivacyInfoActivity info = next(privacy, SettingPrivacyInfoActivity.class);
            assertEquals(titles[i], text(info, R.id.tv_title));
            info.findViewById(choices[i]).performClick();
            assertTrue(info.findViewById(marks[i]).isSelected());
        }
        controller.pause().resume();
        assertEquals("所有人不可见", text(privacy, R.id.tv_threads_privacy));
        assertEquals("好友可见", text(privacy, R.id.tv_followers_privacy));
        assertEquals("所有人可见", text(privacy, R.id.tv_fans_privacy));

        privacy.findViewById(R.id.rl_blacklist).performClick();
        assertEquals(BlackistActivity.class.getName(),
                shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
    }
}
