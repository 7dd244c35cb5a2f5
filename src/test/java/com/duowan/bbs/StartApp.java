/*
 * Seeds a fresh ForumServer with two users, two groups of forums, threads with replies, a playable
 * video and four pictures, and marks the app as started before, so the launcher's first screen
 * moves straight on. It then walks the app from the launcher intent, building each activity that
 * the previous one starts. The walk stops at a screen that starts nothing within four seconds of
 * looper time, or that starts another while it is not finishing. That last screen's visible texts
 * are printed, and it is drawn into a 480 by 800 picture saved as a PNG.
 */
package com.duowan.bbs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.standin.ForumServer;
import com.duowan.vhuya.VideoStandIn;
import com.yy.android.udbopensdk.StandInAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start (README): brings up the forum stand-in with a few groups, forums and users,
 * starts the app from the launcher intent, lets each screen go on to the next, prints each
 * activity that opens and the texts of the screen shown last, and saves it as target/start.png.
 * Not part of the test suite; run with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ForumServer forum = StandIns.forum();
        // The account and the forum user demo are given the same id, 20001.
        StandInAccounts.add("demo", "demo123", 20001);
        ForumServer.User demo = forum.addUser("demo", 20001, 1);
        ForumServer.User lee = forum.addUser("小李", 20002, 1);
        forum.userPart.setAge(demo, 24);
        forum.userPart.setAge(lee, 19);
        ForumServer.Forum games = forum.addGroup("热门游戏");
        ForumServer.Forum lol = forum.addForum(games, "英雄联盟");
        forum.threadPart.seed(forum.addThread(lol, demo, "新版本上分心得"), 3, lee, demo);
        forum.threadPart.seed(forum.addThread(lol, lee, "求组队，晚上八点"), 1, demo);
        ForumServer.Forum hearthstone = forum.addForum(games, "炉石传说");
        forum.threadPart.seed(forum.addThread(hearthstone, lee, "新卡组分享"), 2, demo);
        forum.addForum(games, "魔兽世界");
        ForumServer.Forum mobile = forum.addGroup("手机游戏");
        forum.addForum(mobile, "王者荣耀");
        forum.addForum(mobile, "阴阳师");
        // The video player's stand-in, with a video that the device can play.
        VideoStandIn.playable(VideoStandIn.video().addVideo("比赛集锦", "7", "480", "720"), 60000);
        // Four pictures go into the cache's DCIM folder, which the picture store is set to read
        // from.
        StandIns.pictures(new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM"), 4);
        // Not the first start: the splash goes on to the main screen.
        SettingsPrefs.putBoolean("is_first_start_app", false);

        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity shown = null;
        // Each built activity is run through create, start and resume by setup() before it is
        // polled for what it starts.
        for (Intent next = launcher; next != null; ) {
            Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            System.out.println("activity: " + activity.getClass().getName());
            shown = activity;
            next = null;
            // The looper is given up to 40 rounds of 100 ms, four seconds in all, with a short
            // real sleep between rounds so answers from the server threads can arrive; polling
            // stops at the first started intent.
            for (int i = 0; i < 40 && next == null; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(activity).getNextStartedActivity();
            }
            // A finishing activity, such as a splash screen, hands over to the intent it started;
            // one that starts another but stays open is kept as the screen that is shown.
            if (next != null && !activity.isFinishing()) {
                break;
            }
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("texts:");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // The decor view is measured and laid out at exactly the bitmap's size before drawing, so
        // the whole window fills the 480 by 800 picture.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk in child order: a view that is not VISIBLE is skipped together with its
     * whole subtree, so only on-screen texts print, and empty texts are left out.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
