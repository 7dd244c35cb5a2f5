/*
 * Drives the older activities through Robolectric, one test per screen, each built from an intent
 * by launch and checked against the ForumServer that setUp fills with one user and a group holding
 * two forums. Tests act through views, key events, dialogs and broadcast intents. They then read
 * results from the shadow of the started activity, the main looper, toasts, notifications and the
 * server's own state. Background loads are awaited with StandIns.waitFor, while timed steps are
 * driven by idling the main looper for a set duration.
 */
package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.SettingsPrefs;
import com.duowan.bbs.StandIns;
import com.duowan.bbs.broadcast.PushMessageReceiver;
import com.duowan.bbs.comm.ForumDisplayVar;
import com.duowan.bbs.config.AppConfig;
import com.duowan.bbs.login.CurrentUserHolder;
import com.duowan.bbs.login.LoginManager;
import com.duowan.bbs.standin.ForumServer;
import com.umeng.fb.FeedbackAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    /**
     * Server and the records setUp creates; tests read fid and uid from them to build intents and
     * to check extras and bindings.
     */
    private ForumServer forum;
    private ForumServer.User alice;
    private ForumServer.Forum games;
    /**
     * Application context used to resolve activity classes for launch and to reach system services
     * such as the notification manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        forum = StandIns.forum();
        alice = forum.addUser("alice", 1001, 2);
        // The group gets two forums, Chess then Go; the index test depends on that order when it
        // expects two cells with Go at position one.
        ForumServer.Forum group = forum.addGroup("Games");
        games = forum.addForum(group, "Chess");
        forum.addForum(group, "Go");
    }

    /**
     * setClass replaces any component on the intent, so callers can pass a bare new Intent();
     * setup() runs the activity through create, start and resume before it is returned.
     */
    private <T extends android.app.Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
    }

    @Test
    public void appStartFadesInThenOpensTheMainScreenWithItsForum() {
        // Runs once with a forum id and once with null, checking that the fid extra reaches the
        // main screen unchanged in both cases, null included.
        for (String fid : new String[]{"5", null}) {
            AppStart start = launch(AppStart.class, new Intent().putExtra("fid", fid));
            assertEquals("v1.0.0", ((TextView) start.findViewById(R.id.versionText)).getText().toString());
            // Idling the looper for 1100 ms lets the delayed switch to the main screen run; before
            // that no next activity has been started.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            Intent main = shadowOf(start).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals(fid, main.getStringExtra("fid"));
            assertTrue(start.isFinishing());
        }
    }

    @Test
    public void appStartFromAWebPageSignsInWithItsTokenAndPassesItsForum() {
        String cookie = SignIn.as(forum, alice).getUserCookie();
        // Logging out first means the wait below can only pass if the web token itself signs alice
        // in again.
        LoginManager.getInstance().logout();
        HashMap<String, Object> params = new HashMap<>();
        // The token is the cookie text between the bbs_auth= prefix and the first semicolon, so
        // bbs_auth=abc; path=/ yields abc.
        params.put("webToken", cookie.substring("bbs_auth=".length(), cookie.indexOf(';')));
        params.put("forumId", "3");
        AppStart start = launch(AppStart.class, new Intent().putExtra("paramsMap", params).putExtra("fid", "5"));
        StandIns.waitFor(() -> CurrentUserHolder.getCurrentUser().getUserId() == alice.uid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // The forumId 3 from the params map replaces the fid extra 5 in the intent passed on.
        assertEquals("3", shadowOf(start).getNextStartedActivity().getStringExtra("fid"));
    }

    @Test
    public void indexShowsTheForumsInItsGridAndBackLeaves() {
        Index index = launch(Index.class, new Intent());
        GridView grid = index.findViewById(R.id.grid);
        StandIns.waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Go", ((TextView) grid.getAdapter().getView(1, null, grid)).getText().toString());

        index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(index.isFinishing());
    }

    @Test
    public void mainBbsListsTheFollowedForumsWithTheirThreadsAndAsksBeforeLeaving() {
        forum.follow(alice, games);
        forum.addThread(games, alice, "Openings");
        SignIn.as(forum, alice);
        MainBbs bbs = launch(MainBbs.class, new Intent());
        // A signed-in user must not be shown the registration prompt toast.
        assertNotEquals(bbs.getString(R.string.no_registration), ShadowToast.getTextOfLatestToast());
        ListView list = bbs.findViewById(R.id.bbs_bookmark_listview);
        StandIns.waitFor(() -> list.getAdapter() != null);
        // One followed forum with one thread gives two rows: the forum name first, then the thread
        // subject, which is trimmed before comparing.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Chess", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("Openings", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString().trim());

        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(bbs).getNextStartedActivity();
        assertEquals(AttentionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(games.fid, opened.getIntExtra("com.duowan.bbs.FID", 0));

        // The first back press only raises a confirm dialog; the activity finishes after the
        // positive button is clicked and the looper runs the queued work.
        bbs.onBackPressed();
        assertFalse(bbs.isFinishing());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bbs.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndSendsFeedback() {
        About about = launch(About.class, new Intent());
        assertEquals("版本:1.0.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

        about.findViewById(R.id.feedback).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("more forums please");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FeedbackAgent.sent().contains("more forums please"));
    }

    @Test
    public void pushSettingsAreSavedAndShownAgain() {
        SignIn.as(forum, alice);
        PushSettingActivity settings = launch(PushSettingActivity.class, new Intent());
        assertTrue(settings.pushSwitchView.isSelected());
        settings.soundSwitchView.performClick();
        settings.ledSwitchView.performClick();

        // Relaunching rebuilds the switches from stored values, so this proves the earlier sound
        // and LED clicks were saved, not just shown.
        settings = launch(PushSettingActivity.class, new Intent());
        assertFalse(settings.soundSwitchView.isSelected());
        assertTrue(settings.vibrateSwitchView.isSelected());
        assertFalse(settings.ledSwitchView.isSelected());
        // Turning push off also clears the vibrate switch.
        settings.pushSwitchView.performClick();
        assertFalse(settings.vibrateSwitchView.isSelected());

        settings = launch(PushSettingActivity.class, new Intent());
        assertFalse(settings.pushSwitchView.isSelected());
        settings.vibrateSwitchView.performClick();
        // A vibrate click made while push is off still reaches the app-wide setting.
        assertTrue(AppContext.getInstance().isPushVibrateEnabled());
    }

    /**
     * Builds a push receive broadcast whose method extra selects bind or unbind and whose content
     * bytes hold a response naming channel user 777.
     */
    private static Intent bind(String method) {
        return new Intent("com.baidu.android.pushservice.action.RECEIVE").putExtra("method", method)
                .putExtra("content", "{\"response_params\":{\"user_id\":\"777\"}}".getBytes());
    }

    /**
     * Builds a push message broadcast; customContent is spliced into the JSON raw, so callers must
     * pass a JSON object literal.
     */
    private static Intent push(String customContent) {
        return new Intent("com.baidu.android.pushservice.action.MESSAGE")
                .putExtra("message_string", "{\"title\":\"Forum\",\"custom_content\":" + customContent + "}");
    }

    @Test
    public void pushReceiverBindsTheUserAndPostsNotifications() {
        SignIn.as(forum, alice);
        String device = AppContext.getDeviceUniqueId();
        // The sign-in binds the device itself; each wait sees the answer to the one request in flight.
        StandIns.waitFor(() -> Integer.valueOf(alice.uid).equals(forum.pushBinding(device)));
        // Each unbind and bind is followed by a wait on the server's binding for this device, so
        // one step's request settles before the next starts.
        new PushMessageReceiver().onReceive(app, bind("method_unbind"));
        StandIns.waitFor(() -> forum.pushBinding(device) == null);
        new PushMessageReceiver().onReceive(app, bind("method_bind"));
        // The stored bind info is the channel user id and the forum uid joined by a pipe, for
        // example 777|1001 when uid is 1001.
        assertEquals("777|" + alice.uid, SettingsPrefs.getString("push_bind_info"));
        StandIns.waitFor(() -> Integer.valueOf(alice.uid).equals(forum.pushBinding(device)));
        new PushMessageReceiver().onReceive(app, bind("method_unbind"));
        StandIns.waitFor(() -> forum.pushBinding(device) == null);
        new PushMessageReceiver().onReceive(app, bind("method_bind"));
        StandIns.waitFor(() -> Integer.valueOf(alice.uid).equals(forum.pushBinding(device)));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A pm and a notice are merged into notification 1, whose text counts one of each.
        new PushMessageReceiver().onReceive(app, push("{\"pm_type\":\"pm\"}"));
        new PushMessageReceiver().onReceive(app, push("{\"pm_type\":\"notice\"}"));
        Notification pm = shadowOf(manager).getNotification(1);
        assertEquals("您有1条新消息, 1条新提醒", pm.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A whole-site message goes to notification 2, shows its subject, and its tap intent opens
        // ThreadView with tid 42.
        new PushMessageReceiver().onReceive(app, push("{\"pm_type\":\"wholeSiteMsg\",\"tid\":42,\"subject\":\"News\"}"));
        Notification site = shadowOf(manager).getNotification(2);
        assertEquals("News", site.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(site.contentIntent).getSavedIntent();
        assertEquals("com.duowan.bbs.activity.ThreadView", open.getComponent().getClassName());
        assertEquals(42, open.getIntExtra("tid", 0));
    }

    @Test
    public void webBrowserLoadsThePageAndGoesBackAndReloads() {
        String page = AppConfig.BBS_URL + "forum.php";
        WebBrowser browser = launch(WebBrowser.class, new Intent().putExtra("url", page));
        WebView web = browser.findViewById(R.id.webView);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // Simulates a link tap on the page; the browser is expected to load the new URL in the
        // same view.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "?mod=2");
        assertEquals(page + "?mod=2", shadowOf(web).getLastLoadedUrl());

        browser.findViewById(R.id.reload).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // Back calls goBack while the view reports history and finishes the screen once it reports
        // none.
        shadowOf(web).setCanGoBack(true);
        browser.findViewById(R.id.back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        browser.findViewById(R.id.back).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void hotThreadsAreListedAndATapOpensTheThread() {
        ArrayList<ForumDisplayVar.ForumTopHotThreadItem> hot = new ArrayList<>();
        ForumDisplayVar.ForumTopHotThreadItem item = new ForumDisplayVar.ForumTopHotThreadItem();
        item.tid = 7;
        item.subject = "Hot";
        hot.add(item);
        // The hot list travels as a serializable ArrayList extra, so the screen needs no server
        // call to fill its list.
        HotThreadActivity activity = launch(HotThreadActivity.class, new Intent().putExtra("hotThread", hot));
        ListView list = activity.findViewById(R.id.hotthread_listview);
        assertEquals("Hot", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        list.performItemClick(null, 0, 0);
        Intent thread = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), thread.getComponent().getClassName());
        // The thread screen reads the thread id from the com.duowan.bbs.TID int extra.
        assertEquals(7, thread.getIntExtra("com.duowan.bbs.TID", 0));
    }
}
