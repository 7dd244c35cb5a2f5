/*
 * Walks the older settings, account, profile, list and private-message screens against a
 * ForumServer holding alice and bob, mostly by launching a screen, clicking views by id and
 * reading TextViews or toasts. started turns the next started Intent into its short class name,
 * optionally with one extra, so an expectation reads like MyFriends:<uid>. rows and tapRow step
 * over a PullToRefreshListView's header and footer rows, and pull calls whichever refresh listener
 * the list holds, by reflection. pagesWithoutRepeats is shared by four user lists and checks a
 * first page, a next page without a repeated row, a refresh back to page 1 and a tap.
 */
package com.duowan.bbs.activity;

import static com.duowan.bbs.StandIns.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.SettingsPrefs;
import com.duowan.bbs.StandIns;
import com.duowan.bbs.broadcast.PushMessageReceiver;
import com.duowan.bbs.login.CurrentUserHolder;
import com.duowan.bbs.login.LoginManager;
import com.duowan.bbs.standin.ForumServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The older personal and private-message screens. */
@RunWith(RobolectricTestRunner.class)
public class OldPersonalScreensTest {

    private ForumServer forum;
    private ForumServer.User alice;
    private ForumServer.User bob;

    @Before
    public void setUp() {
        forum = StandIns.forum();
        alice = forum.addUser("alice", 1001, 2);
        bob = forum.addUser("bob", 1002, 1);
    }

    private ForumServer.Forum chess() {
        // Each call adds a new Games group and a Chess forum in it.
        return forum.addForum(forum.addGroup("Games"), "Chess");
    }

    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setClass fixes the target, so tests pass a bare Intent carrying only extras.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String started(Activity activity, String... extra) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        String name = intent.getComponent().getClassName().replace("com.duowan.bbs.activity.", "");
        // Drops the activity package and, given an extra name, appends its value: a ThreadView
        // started with tid 13 reads ThreadView:13. The call consumes the started intent, so
        // repeated checks see successive starts.
        return extra.length == 0 ? name : name + ":" + intent.getExtras().get(extra[0]);
    }

    private static void click(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    @Test
    public void moreShowsTheUserAndTheCacheOpensEachRowAndLogsOut() throws IOException {
        SignIn.as(forum, alice);
        // A 2048-byte file in the cache path reads as 2.00KB, that is 2048 / 1024 with two
        // decimals; once cleared, the size reads 0B.
        new FileOutputStream(new File(AppContext.getInstance().getCachePath(), "page")).write(new byte[2048]);
        MoreActivity more = launch(MoreActivity.class, new Intent());
        assertEquals("alice", text(more, R.id.user_name));
        waitFor(() -> text(more, R.id.more_cache_size).equals("2.00KB"));
        click(more, R.id.cache_layout);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> text(more, R.id.more_cache_size).equals("0B"));

        int[] rows = {R.id.profile_layout, R.id.more_header_layout, R.id.about_layout};
        String[] screens = {"MoreAccountProfile", "MoreImageQuality", "About"};
        for (int i = 0; i < rows.length; i++) {
            click(more, rows[i]);
            assertEquals(screens[i], started(more));
        }

        // The first tap logs out and relabels the header; while logged out, the same button starts
        // LoginActivity.
        click(more, R.id.logout_button);
        assertFalse(CurrentUserHolder.getCurrentUser().isLoggedIn());
        assertEquals("当前未登录", text(more, R.id.user_name));
        click(more, R.id.logout_button);
        assertEquals("LoginActivity", started(more));

        // Logged out on another screen, the button offers the login again on return.
        SignIn.as(forum, alice);
        ActivityController<MoreActivity> again = Robolectric.buildActivity(MoreActivity.class).setup();
        assertEquals("退出登录", text(again.get(), R.id.logout_button));
        // A logout made while the screen is paused shows in the button's label after resume.
        again.pause();
        LoginManager.getInstance().logout();
        again.resume();
        assertEquals("登录", text(again.get(), R.id.logout_button));
    }

    private static String account(ListView list, int row) {
        // Builds a fresh row view with no convert view and reads its first child, the account
        // label.
        return ((TextView) ((LinearLayout) list.getAdapter().getView(row, null, list)).getChildAt(0)).getText().toString();
    }

    @Test
    public void accountManageListsTheSavedAccountsSwitchesDeletesAndAdds() {
        SignIn.as(forum, alice);
        // Both sign-ins are kept as saved accounts: alice in row 0, and bob, the current one, in
        // row 1.
        SignIn.as(forum, bob);
        MoreAccountManage manage = launch(MoreAccountManage.class, new Intent());
        ListView list = manage.findViewById(R.id.accountListView);
        assertEquals("bob(当前)", account(list, 1));
        list.performItemClick(null, 0, 0);
        assertEquals(alice.uid, CurrentUserHolder.getCurrentUser().getUserId());
        assertEquals("已切换到alice", getTextOfLatestToast());

        ((LinearLayout) list.getAdapter().getView(1, null, list)).getChildAt(1).performClick();
        click(manage, R.id.btn_delete_account);
        assertEquals("alice(当前)", account(list, list.getAdapter().getCount() - 1));
        click(manage, R.id.btn_add_account);
        assertEquals("LoginActivity:5", started(manage, "LOGINTYPE"));
    }

    private static void writePicture(Uri uri, int size) throws IOException {
        // uri.getPath() is used as a file path, so the uri must be a file uri; the picture written
        // is a size by size JPEG.
        try (FileOutputStream out = new FileOutputStream(uri.getPath())) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void accountProfileUploadsACroppedCameraPictureAloneThenWithTheNickname() throws IOException {
        forum.userPart.setSignature(alice, "Hi all");
        forum.userPart.setAge(alice, 20);
        SignIn.as(forum, alice);
        MoreAccountProfile profile = launch(MoreAccountProfile.class, new Intent());
        waitFor(() -> text(profile, R.id.nickname).equals("alice"));
        click(profile, R.id.avatar);
        // Item 0 of the avatar dialog starts the camera for result with an EXTRA_OUTPUT uri, which
        // the test fills with an 800 px picture.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        writePicture(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 800);
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        // The camera result starts a CROP intent with its own output; the 200 px picture written
        // there is the one the avatar shows.
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        writePicture(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 200);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        ImageView avatar = profile.findViewById(R.id.avatar);
        assertEquals(200, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
        // Saving with the nickname untouched uploads the avatar alone: the toast appears, the name
        // stays alice and the server holds avatar bytes.
        click(profile, R.id.save_button);
        waitFor(() -> "资料已更新".equals(getTextOfLatestToast()));
        assertEquals("alice", text(profile, R.id.nickname));
        assertTrue(forum.userPart.avatar(alice).length > 0);

        // Tapping the nickname opens name_edit; saving Ally updates the name, and UserInfoActivity
        // still shows the signature and age set before.
        click(profile, R.id.nickname);
        ((EditText) profile.findViewById(R.id.name_edit)).setText("Ally");
        click(profile, R.id.save_button);
        waitFor(() -> text(profile, R.id.nickname).equals("Ally"));
        UserInfoActivity info = launch(UserInfoActivity.class, new Intent().putExtra("uid", alice.uid));
        waitFor(() -> text(info, R.id.user_info_name_text).equals("Ally"));
        assertEquals("Hi all 20", text(info, R.id.user_info_sign_text) + " " + text(info, R.id.user_info_age_text));
    }

    @Test
    public void settingChoicesAreSavedMarkedAndReadBack() {
        MoreFontSize font = launch(MoreFontSize.class, new Intent());
        // Picking big clears the mid check and stores a font scale of 1.15.
        click(font, R.id.font_size_big_layout);
        assertEquals(null, ((ImageView) font.findViewById(R.id.font_size_mid_check)).getDrawable());
        assertEquals(1.15f, SettingsPrefs.getFontScale(), 0.001f);
        // The quality screen gets two taps: the later choice, none, wins and stores 3.
        click(launch(MoreImageQuality.class, new Intent()), R.id.image_quality_low_layout, R.id.image_quality_none_layout);
        assertEquals(3, SettingsPrefs.getImageSetting());
        click(launch(MoreAvatar.class, new Intent()), R.id.avatar_wifi_layout);
        click(launch(MoreSummary.class, new Intent()), R.id.summary_never_layout);
        Object[][] marks = {{MoreFontSize.class, R.id.font_size_big_check}, {MoreImageQuality.class, R.id.image_quality_none_check},
                {MoreAvatar.class, R.id.avatar_wifi_check}, {MoreSummary.class, R.id.summary_never_check}};
        // Relaunching each screen shows the check for the saved choice.
        for (Object[] mark : marks) {
            Activity screen = launch((Class<? extends Activity>) mark[0], new Intent());
            assertTrue(((ImageView) screen.findViewById((Integer) mark[1])).getDrawable() != null);
        }
    }

    private static List<String> rows(PullToRefreshListView list) {
        ListView view = list.getRefreshableView();
        List<String> rows = new ArrayList<>();
        // The wrapped adapter includes header and footer views, so only the positions between them
        // are data rows; each is read from a freshly built TextView.
        for (int i = view.getHeaderViewsCount(); i < view.getAdapter().getCount() - view.getFooterViewsCount(); i++) {
            rows.add(((TextView) view.getAdapter().getView(i, null, view)).getText().toString());
        }
        return rows;
    }

    private static void tapRow(PullToRefreshListView list, int row) {
        ListView view = list.getRefreshableView();
        // Item positions count the header views, so the data row index is shifted by them.
        view.performItemClick(null, view.getHeaderViewsCount() + row, 0);
    }

    /** The end of a pull, as the list's library calls its listener then (method: which way, for a two-way list). */
    private static void pull(PullToRefreshListView list, String method) throws ReflectiveOperationException {
        // Tries mOnRefreshListener, then mOnRefreshListener2, and calls the first one set: a
        // one-way OnRefreshListener gets onRefresh whatever method says, and a two-way one gets
        // the named method. With neither set, it does nothing.
        for (String name : new String[]{"mOnRefreshListener", "mOnRefreshListener2"}) {
            Field field = PullToRefreshBase.class.getDeclaredField(name);
            field.setAccessible(true);
            Object listener = field.get(list);
            if (listener != null) {
                String call = listener instanceof PullToRefreshBase.OnRefreshListener ? "onRefresh" : method;
                listener.getClass().getMethod(call, PullToRefreshBase.class).invoke(listener, list);
                return;
            }
        }
    }

    @Test
    public void myFavoriteListsTheFollowedForumsUnfollowsTheSelectedAndOpensOne() {
        ForumServer.Forum group = forum.addGroup("Games");
        ForumServer.Forum chess = forum.addForum(group, "Chess");
        for (ForumServer.Forum followed : asList(chess, forum.addForum(group, "Go"), forum.addForum(group, "Poker"))) {
            // alice follows Chess, Go and Poker.
            forum.follow(alice, followed);
        }
        SignIn.as(forum, alice);
        MyFavorite mine = launch(MyFavorite.class, new Intent().putExtra("uid", alice.uid));
        assertEquals("我关注的板块", text(mine, R.id.title_label));
        PullToRefreshListView list = mine.findViewById(R.id.list);
        waitFor(() -> rows(list).size() == 3);
        click(mine, R.id.edit);
        // In edit mode, taps select rows: rows 0 and 2 are Chess and Poker, so the delete leaves
        // Go.
        tapRow(list, 0);
        tapRow(list, 2);
        click(mine, R.id.delete);
        waitFor(() -> rows(list).equals(asList("Go")));
        // Leaving edit mode makes a tap open the forum; Go, added right after Chess, has fid
        // chess.fid + 1.
        click(mine, R.id.edit);
        tapRow(list, 0);
        assertEquals("ThreadList:" + (chess.fid + 1), started(mine, "fid"));    }

    /** A user's list: page 1, the next page after the list moved on (no row twice), page 1 anew, a tap. */
    private void pagesWithoutRepeats(Class<? extends Activity> type, int listId, Runnable add, boolean pullUp,
                                     String opened) throws ReflectiveOperationException {
        // Twelve items before the launch fill the first page of 10 with two to spare.
        for (int i = 0; i < 12; i++) {
            add.run();
        }
        Activity screen = launch(type, new Intent().putExtra("uid", alice.uid));
        PullToRefreshListView list = screen.findViewById(listId);
        waitFor(() -> rows(list).size() == 10);
        // One more item is added before the next page is asked for, so the server's list no longer
        // lines up with what was loaded; the HashSet check then requires that no row appears
        // twice.
        add.run();
        if (pullUp) {
            pull(list, "onPullUpToRefresh");
        } else {
            // the list scrolled to its last row and stopped, as its view reports it
            ListView view = list.getRefreshableView();
            // Reports a scroll with every row visible, then the idle state, which is the pair the
            // list's scroll listener gets when it stops at the end.
            list.onScroll(view, 0, view.getAdapter().getCount(), view.getAdapter().getCount());
            list.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        waitFor(() -> rows(list).size() > 10);
        assertEquals(rows(list).size(), new HashSet<>(rows(list)).size());
        // Pulling down reloads page 1, bringing the list back to 10 rows.
        pull(list, "onPullDownToRefresh");
        waitFor(() -> rows(list).size() == 10);
        if (pullUp) {
            tapRow(list, 0);
        } else {
            ListView view = list.getRefreshableView();
            // For these lists, the first data row's own view is clicked instead of an item click
            // on the list.
            view.getAdapter().getView(view.getHeaderViewsCount(), null, view).performClick();
        }
        // Screens whose expected name starts with User are checked by their uid extra, the others
        // by tid.
        assertEquals(opened, started(screen, opened.startsWith("User") ? "uid" : "tid"));
    }

    @Test
    public void aUsersListsPageWithoutRepeatsRefreshAndOpenTheirRows() throws ReflectiveOperationException {
        SignIn.as(forum, alice);
        ForumServer.Forum chess = chess();
        // next is shared by all four runs, so titles and friend names stay unique.
        int[] next = {0};
        // The expected ids follow the forum's numbering: the 13 favourite threads come first, the
        // newest being 13; MyThread's 13 follow as 14 to 26, and MyReplies' take 27 to 39. Friend
        // users come after alice and bob, and the first friend row opens uid 3.
        pagesWithoutRepeats(MyFavourThread.class, R.id.favour_thread_list,
                () -> forum.userPart.collect(alice, forum.addThread(chess, bob, "Fav" + next[0]++)), true, "ThreadView:13");
        pagesWithoutRepeats(MyThread.class, R.id.thread_list, () -> forum.addThread(chess, alice, "Mine" + next[0]++), false,
                "ThreadView:26");
        pagesWithoutRepeats(MyReplies.class, R.id.reply_list,
                () -> {
                    ForumServer.ForumThread talk = forum.addThread(chess, bob, "Talk" + next[0]++);
                    forum.threadPart.addPost(talk, bob, "Talk", List.of());
                    forum.threadPart.addPost(talk, alice, "Me too", List.of());
                }, false,
                "ThreadView:39");
        pagesWithoutRepeats(MyFriends.class, R.id.friend_list,
                () -> forum.writingPart.addFriends(alice, forum.addUser("friend" + next[0]++, 2000 + next[0], 1)), true,
                "UserInfoActivity:3");
    }

    @Test
    public void userInfoShowsAnotherUserAddsBlocksShieldsFollowsAndOpensFriendsAndMessage() {
        forum.addThread(chess(), bob, "Openings");
        launch(UserInfoActivity.class, new Intent());
        assertTrue(ShadowToast.showedToast("该用户不存在"));
        SignIn.as(forum, alice);
        UserInfoActivity info = launch(UserInfoActivity.class, new Intent().putExtra("uid", bob.uid));
        waitFor(() -> text(info, R.id.user_info_name_text).equals("bob"));

        // Each action toasts once its request completes; adding a friend also raises bob's friend
        // count to 1.
        click(info, R.id.btn_add_friend);
        waitFor(() -> text(info, R.id.user_info_friend_count).equals("1"));
        assertEquals("已和bob成为好友", getTextOfLatestToast());
        click(info, R.id.user_info_follow_row);
        waitFor(() -> "已关注bob".equals(getTextOfLatestToast()));
        click(info, R.id.btn_shield_friend);
        waitFor(() -> "已拉黑bob".equals(getTextOfLatestToast()));
        // The shield row is visible after the block, and the server then records the block, the
        // shield and the subscription.
        assertEquals(View.VISIBLE, info.findViewById(R.id.user_info_shield).getVisibility());
        click(info, R.id.user_info_shield_box);
        waitFor(() -> "已屏蔽bob".equals(getTextOfLatestToast()));
        assertTrue(forum.userPart.blocks(alice, bob) && forum.userPart.shields(alice, bob) && forum.userPart.subscribes(alice, bob));

        // The friends row carries bob's uid, and the message row carries bob's name as toUser.
        click(info, R.id.user_info_friend_row);
        assertEquals("MyFriends:" + bob.uid, started(info, "uid"));
        click(info, R.id.user_info_pm_row);
        assertEquals("SendPmActivity:bob", started(info, "toUser"));
    }

    @Test
    public void myInfoShowsTheGuestLoginOrTheOwnInfoAndOpensItsRows() {
        // A guest launch with isFromInner shows the guest panel, whose bind button leads to
        // LoginActivity.
        MyInfoActivity guest = launch(MyInfoActivity.class, new Intent().putExtra("isFromInner", true));
        assertEquals(View.VISIBLE, guest.findViewById(R.id.myinfo_guest).getVisibility());
        click(guest, R.id.btn_bind);
        assertEquals("LoginActivity", started(guest));

        forum.addThread(chess(), alice, "Openings");
        SignIn.as(forum, alice);
        MyInfoActivity mine = launch(MyInfoActivity.class, new Intent());
        waitFor(() -> text(mine, R.id.user_nick).equals("alice"));
        // row_text1 reads 1 with alice having one thread.
        assertEquals("1", text(mine, R.id.row_text1));
        int[] rows = {R.id.favorite_row, R.id.forum, R.id.threads_row, R.id.user_row, R.id.message_row, R.id.settings_row};
        String[] screens = {"MyFavourThread", "MyFavorite", "MyThread", "UserInfoActivity", "PmActivity", "MoreActivity"};
        for (int i = 0; i < rows.length; i++) {
            click(mine, rows[i]);
            // The first four rows start their screens with alice's uid; messages and settings
            // start theirs without one.
            assertEquals(screens[i] + (i < 4 ? ":" + alice.uid : ""), i < 4 ? started(mine, "uid") : started(mine));
        }
        mine.onBackPressed();
        assertEquals("MainActivity", started(mine));
    }

    @Test
    public void pmListsMessagesAndNoticesTakesPushesAndShowsTheLoginPanelToAGuest() {
        PmActivity guest = launch(PmActivity.class, new Intent());
        // A guest sees the login panel in place of the lists.
        assertEquals(View.VISIBLE, guest.findViewById(R.id.loginLayout).getVisibility());
        click(guest, R.id.loginButton);
        assertEquals("LoginActivity", started(guest));

        ForumServer.User carol = forum.addUser("carol", 1003, 2);
        forum.messagePart.sendChat(bob, alice, "hi");
        forum.messagePart.addNotice(alice, carol, "friend", "be friends");
        SignIn.as(forum, alice);
        // Push counts of 3 and 1 are saved first; after a launch on the pm tab with
        // newNoticePushCount 1, they read uid|0|1, with the first count cleared and the second
        // kept.
        AppContext.getInstance().savePushCount(alice.uid, 3, 1);
        PmActivity pm = launch(PmActivity.class, new Intent().putExtra("type", "pm").putExtra("newNoticePushCount", 1));
        assertEquals(alice.uid + "|0|1", AppContext.getInstance().getPushCount(alice.uid));
        PullToRefreshListView list = pm.findViewById(R.id.pmList);
        waitFor(() -> rows(list).equals(asList("bob: hi")));
        // A push carrying pm_type pm in custom_content adds carol's message at the top of the open
        // list synchronously, with no wait needed.
        new PushMessageReceiver().onReceive(pm, new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string",
                "{\"custom_content\":{\"pm_type\":\"pm\",\"from_uid\":\"" + carol.uid + "\",\"from_username\":\"carol\",\"message\":\"yo\"}}"));
        assertEquals(asList("carol: yo", "bob: hi"), rows(list));
        // Row 1 is bob's conversation; tapping it starts a chat with bob's uid as talker_bbsuid.
        tapRow(list, 1);
        Intent chat = shadowOf(pm).getNextStartedActivity();
        assertEquals(bob.uid, chat.getIntExtra("talker_bbsuid", 0));

        // Each tab reloads its list: notices show carol's friend notice, and the pm tab shows
        // bob's chat again.
        click(pm, R.id.noticeTabButton);
        waitFor(() -> rows(list).equals(asList("carol: be friends")));
        click(pm, R.id.pmTabButton);
        waitFor(() -> rows(list).equals(asList("bob: hi")));
    }

    @Test
    public void pmChatShowsTheConversationLoadsOlderAndSendsAReply() throws ReflectiveOperationException {
        for (int i = 1; i <= 25; i++) {
            // Odd i go from bob to alice and even i from alice to bob; alice's own lines are
            // labelled 我.
            forum.messagePart.sendChat(i % 2 == 0 ? alice : bob, i % 2 == 0 ? bob : alice, "m" + i);
        }
        SignIn.as(forum, alice);
        Intent intent = new Intent().putExtra("talker_bbsuid", bob.uid).putExtra("talker_bbsusername", "bob");
        PmChatActivity chat = launch(PmChatActivity.class, intent);
        PullToRefreshListView list = chat.findViewById(R.id.chat_list);
        waitFor(() -> rows(list).size() == 20);
        // The first 20 are the newest, m6 to m25, so rows 18 and 19 are m24 and m25.
        assertEquals(asList("我: m24", "bob: m25"), rows(list).subList(18, 20));
        // Pulling down loads the older 5, putting m1 first.
        pull(list, "onPullDownToRefresh");
        waitFor(() -> rows(list).size() == 25);
        assertEquals("bob: m1", rows(list).get(0));

        ((EditText) chat.findViewById(R.id.send_edit)).setText("see you");
        // The sent reply is appended as row 25, the 26th.
        click(chat, R.id.send_button);
        waitFor(() -> rows(list).size() == 26);
        assertEquals("我: see you", rows(list).get(25));

        // A message pushed from carol belongs to another conversation; bob's shows here.
        for (ForumServer.User from : new ForumServer.User[] {forum.addUser("carol", 1003, 2), bob}) {
            // Of the two pushes, only bob's is added, at row 0 rather than the end, giving 27
            // rows.
            new PushMessageReceiver().onReceive(chat, new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string",
                    "{\"custom_content\":{\"pm_type\":\"pm\",\"from_uid\":\"" + from.uid + "\",\"from_username\":\"" + from.username + "\",\"message\":\"yo\"}}"));
        }
        assertEquals(27, rows(list).size());
        assertEquals("bob: yo", rows(list).get(0));
    }

    @Test
    public void sendPmSendsTheTitleAndContentToTheRecipientsList() {
        SignIn.as(forum, alice);
        // toUser prefills the recipient field.
        SendPmActivity send = launch(SendPmActivity.class, new Intent().putExtra("toUser", "bob"));
        assertEquals("bob", text(send, R.id.recipient_edit_text));
        ((EditText) send.findViewById(R.id.content_edit_text)).setText("Hi");
        ((EditText) send.findViewById(R.id.title_edit_text)).setText("Chess");
        click(send, R.id.send_button);
        // A successful send finishes the screen; bob's list then shows the message with the
        // sender, then the title and content separated by a newline.
        waitFor(send::isFinishing);
        assertEquals("发送成功", getTextOfLatestToast());

        SignIn.as(forum, bob);
        PullToRefreshListView list = launch(PmActivity.class, new Intent()).findViewById(R.id.pmList);
        waitFor(() -> rows(list).size() == 1);
        assertEquals("alice: Chess\nHi", rows(list).get(0));
    }
}
