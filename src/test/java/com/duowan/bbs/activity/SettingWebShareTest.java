/*
 * Robolectric tests that drive the settings screens, the in-app browser and the share sheet
 * through their views, the way a user would. Each test builds activities with open, then follows
 * each click into the activity it starts with next or opens. Results are checked against the
 * preferences saved in SettingsPrefs, against the view states read by states and text, and against
 * reopened screens. setUp gets the forum server from StandIns before every test, and the
 * user-centre test signs a user in against it first.
 */
package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.SettingsPrefs;
import com.duowan.bbs.StandIns;
import com.duowan.bbs.config.AppConfig;
import com.duowan.bbs.standin.ForumServer;
import com.duowan.bbs.wxapi.WXEntryActivity;
import com.umeng.update.UmengUpdateAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingWebShareTest {

    private ForumServer forum;

    @Before
    public void setUp() {
        forum = StandIns.forum();
    }

    private static <T extends Activity> T open(Class<T> type) {
        // setup() runs the activity through create, start and resume, so its views exist and its
        // click listeners are in place when the test touches them.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the intent the earlier click started, checks that it targets the expected class,
        // and builds that activity from the same intent, so its extras arrive too.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String opens(Activity activity, int... ids) {
        StringBuilder opened = new StringBuilder();
        for (int id : ids) {
            activity.findViewById(id).performClick();
            // Each click must start an activity; if it doesn't, getNextStartedActivity has no
            // intent and the call fails with a NullPointerException.
            opened.append(' ').append(shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
        }
        // A short class name such as ".activity.AboutActivity" becomes "AboutActivity", and the
        // leading space before each name is kept, which is why expected strings begin with a
        // space.
        return opened.toString().replace(".activity.", "");
    }

    private static void click(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    private static String text(Activity activity, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids) {
            texts.append(' ').append(((TextView) activity.findViewById(id)).getText());
        }
        // Drops the leading space, so at least one id is required: with none, substring(1) on an
        // empty builder throws.
        return texts.substring(1);
    }

    /** 1 for each view checked or selected, else 0. */
    private static String states(Activity activity, int... ids) {
        StringBuilder states = new StringBuilder();
        for (int id : ids) {
            View view = activity.findViewById(id);
            // Checkable views report isChecked and other views report isSelected, so toggle
            // buttons and plain image markers can be compared in one string such as "100".
            states.append(view instanceof Checkable ? ((Checkable) view).isChecked() ? 1 : 0 : view.isSelected() ? 1 : 0);
        }
        return states.toString();
    }

    @Test
    public void hubFromTheUserCentreOpensItsScreensChecksForUpdatesAndOpensFeedback() {
        SignIn.as(forum, forum.addUser("alice", 1001, 2));
        MainActivity main = open(MainActivity.class);
        click(main, R.id.main_tab_mine);
        // The settings row only appears once the mine tab has shown its content, so the test polls
        // for it before clicking.
        StandIns.waitFor(() -> main.findViewById(R.id.rl_setting) != null);
        click(main, R.id.rl_setting);
        SettingActivity hub = next(main, SettingActivity.class);
        assertEquals(" SettingBrowsingActivity SettingMessageAlertActivity SettingPrivacyActivity"
                + " SettingFeaturesActivity AboutActivity", opens(hub, R.id.rl_browsing_setting,
                R.id.rl_message_alerts, R.id.rl_privacy_setting, R.id.rl_features, R.id.rl_about));
        // The first release published carries version 1.0.0 and must produce the toast asserted
        // next; the later 1.0.1 must produce the update dialog instead.
        UmengUpdateAgent.publish("1.0.0", "同一版本");
        click(hub, R.id.rl_version_info);
        StandIns.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        UmengUpdateAgent.publish("1.0.1", "修正了一些问题");
        click(hub, R.id.rl_version_info);
        StandIns.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Joins the dialog's title and message with one space, so a single assertion covers both
        // the version and the release notes.
        assertEquals("发现新版本 1.0.1 修正了一些问题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()
                + " " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        click(hub, R.id.rl_feedback);
        // The default of 0 makes the assertion fail when the extra is missing.
        assertEquals(2174, next(hub, AttentionActivity.class).getIntent().getIntExtra("com.duowan.bbs.FID", 0));
    }

    @Test
    public void browsingSavesNightModeAndItsChoosersSetFontSizeAndPictureQuality() {
        SettingBrowsingActivity browsing = open(SettingBrowsingActivity.class);
        // Toggles night mode first, then opens the font-size chooser from the same browsing
        // screen.
        click(browsing, R.id.btn_night_mode, R.id.rl_font_size_setting);
        SettingFontSizeActivity fontSize = next(browsing, SettingFontSizeActivity.class);
        click(fontSize, R.id.rl_font_size_large);
        // "100" means only the large marker is selected after the click.
        assertEquals("100", states(fontSize, R.id.iv_font_size_large, R.id.iv_font_size_middle, R.id.iv_font_size_small));
        assertEquals(1.15f, SettingsPrefs.getFontScale(), 0);

        click(browsing, R.id.rl_image_quality_setting);
        click(next(browsing, SettingImageQualityActivity.class), R.id.rl_quality_low);
        assertEquals(2, SettingsPrefs.getImageSetting());

        // A freshly built screen reads its state back from the saved preferences, so this checks
        // persistence rather than the state in memory.
        SettingBrowsingActivity again = open(SettingBrowsingActivity.class);
        assertEquals("1", states(again, R.id.btn_night_mode));
        assertEquals("大 低质量", text(again, R.id.tv_font_size, R.id.tv_image_quality));
    }

    @Test
    public void featuresShowTheCacheSizeAndClearEmptiesTheCaches() throws Exception {
        File cacheFolder = new File(AppContext.getInstance().getCachePath());
        File apiCache = new File(AppContext.getInstance().getCacheDir(), "volley");
        apiCache.mkdirs();
        // 2048 bytes here plus 1024 in the volley folder make 3072 bytes, shown as "3.00KB".
        Files.write(new File(cacheFolder, "page").toPath(), new byte[2048]);
        Files.write(new File(apiCache, "answer").toPath(), new byte[1024]);
        SettingFeaturesActivity features = open(SettingFeaturesActivity.class);
        // The size appears after a background computation, so the test polls the label.
        StandIns.waitFor(() -> "3.00KB".equals(text(features, R.id.tv_cache_size)));

        click(features, R.id.rl_clear_cache);
        StandIns.waitFor(() -> "0B".equals(text(features, R.id.tv_cache_size)));
        // The folders themselves must still exist after clearing, since list() on a missing folder
        // returns null and the sum would throw.
        assertEquals(0, cacheFolder.list().length + apiCache.list().length);
    }

    @Test
    public void messageAlertsAreSavedAndDoNotDisturbReachesTheNotices() {
        // Toggles the reply, chat and master alert switches, in that order.
        click(open(SettingMessageAlertActivity.class), R.id.btn_message_alert_reply, R.id.btn_message_alert_chat,
                R.id.btn_message_alert);
        // The window 0:0-23:59 logged under PushManager shows that do-not-disturb was passed on
        // for the whole day.
        assertTrue(ShadowLog.getLogsForTag("PushManager").stream()
                .anyMatch(log -> log.msg.equals("setNoDisturbMode 0:0-23:59")));
        // On the reopened screen, the master alert, at and new-fan switches are on, and voice,
        // vibration, reply and chat are off.
        assertEquals("1000110", states(open(SettingMessageAlertActivity.class), R.id.btn_message_alert,
                R.id.btn_message_alert_voice, R.id.btn_message_alert_vibration, R.id.btn_message_alert_reply,
                R.id.btn_message_alert_at, R.id.btn_message_alert_new_fan, R.id.btn_message_alert_chat));
    }

    @Test
    public void privacySavesLocationAndEachVisibilityChoiceShowsOnItsRow() {
        SettingPrivacyActivity privacy = open(SettingPrivacyActivity.class);
        click(privacy, R.id.btn_location_privacy);
        int[] rows = {R.id.rl_threads_privacy, R.id.rl_followers_privacy, R.id.rl_fans_privacy};
        // Paired with rows by index: threads and fans get the first choice, followers the second.
        int[] choices = {R.id.rl_privacy_none_visible, R.id.rl_privacy_friends_visible, R.id.rl_privacy_none_visible};
        for (int i = 0; i < rows.length; i++) {
            click(privacy, rows[i]);
            // Each row opens its own chooser, and a single click on an option saves it for that
            // row.
            click(next(privacy, SettingPrivacyInfoActivity.class), choices[i]);
        }
        SettingPrivacyActivity again = open(SettingPrivacyActivity.class);
        assertEquals("0", states(again, R.id.btn_location_privacy));
        assertEquals("所有人不可见 好友可见 所有人不可见",
                text(again, R.id.tv_threads_privacy, R.id.tv_followers_privacy, R.id.tv_fans_privacy));
        // The class name is matched exactly as it is spelled.
        assertEquals(" BlackistActivity", opens(again, R.id.rl_blacklist));
    }

    @Test
    public void browserLoadsAPageSendsOtherSitesToAnotherAppAndBackWalksItsHistory() {
        // A trusted host that leads to the forum stand-in (test hosts file).
        String page = "http://bbs.games.example:" + StandIns.forum().port() + "/forum.php?mod=viewthread&tid=";
        Activity caller = Robolectric.setupActivity(Activity.class);
        WebActivity.start(caller, page + 1, "帖子");
        WebActivity web = next(caller, WebActivity.class);
        WebView view = web.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(view);
        assertEquals(page + 1, shadow.getLastLoadedUrl());
        assertEquals("帖子", text(web, R.id.web_toolbar_title));
        // Recording each loaded page in the shadow's history gives the back button two entries to
        // walk.
        shadow.pushEntryToHistory(page + 1);

        // A link to the same forum host is loaded in this WebView rather than handed off to
        // another app.
        shadow.getWebViewClient().shouldOverrideUrlLoading(view, page + 2);
        assertEquals(page + 2, shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(page + 2);

        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        ShadowPackageManager packages = shadowOf(web.getPackageManager());
        // Registers an app that handles ACTION_VIEW for http, so an intent for a page on another
        // site has somewhere to go.
        packages.addActivityIfNotPresent(browser);
        packages.addIntentFilterForActivity(browser, filter);
        shadow.getWebViewClient().shouldOverrideUrlLoading(view, "http://www.example.org/");
        Intent outside = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://www.example.org/", outside.getAction() + " " + outside.getDataString());

        web.findViewById(R.id.web_toolbar_back).performClick();
        // With history behind it, the toolbar's back button steps back once in the page and leaves
        // the activity running.
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        // After that step back, the system back press finishes the activity.
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void shareCopiesTheThreadsAddressAndTheWeChatCallbackFinishes() {
        // The thread address is built by formatting the configured share URL with thread id 7.
        String address = String.format(AppConfig.THREAD_SHARE_URL, 7);
        Activity caller = Robolectric.setupActivity(Activity.class);
        ShareActivity.start(caller, "主题", "", address, null);
        ShareActivity share = next(caller, ShareActivity.class);
        // The sheet is the first child of the first child of the content view; this assumes that
        // layout nesting.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ((ViewGroup) share.findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0);
        // With these arguments the sheet offers a single option, the copy-link row.
        assertEquals(1, sheet.getChildCount());
        assertEquals("复制链接", ((TextView) sheet.getChildAt(0)).getText().toString());

        // Clicking the option puts the address on the clipboard and closes the sheet.
        sheet.getChildAt(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(address, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(share.isFinishing());

        // An explicit intent with no extras, like a callback arriving from WeChat, should make
        // WXEntryActivity finish straight away.
        Intent fromWeChat = new Intent().setClassName(share.getPackageName(), WXEntryActivity.class.getName());
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get().isFinishing());
    }
}
