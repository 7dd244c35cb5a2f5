package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.StandIns;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.config.AppConfig;
import com.duowan.bbs.login.AccountManagerActivity;
import com.duowan.bbs.standin.ForumServer;
import com.duowan.bbs.standin.UserPart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Search and the user pages, each job from its screen against the forum stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class UserPagesTest {

    private ForumServer forum;
    private UserPart users;
    private ForumServer.User alice, bob, carol;
    private final ForumServer.ForumThread[] threads = new ForumServer.ForumThread[12];
    /** The screens started; destroyed after the test, or their lists would take the next test's answers. */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        forum = StandIns.forum();
        users = forum.userPart;
        alice = forum.addUser("alice", 1001, 2);
        bob = forum.addUser("bob", 1002, 1);
        carol = forum.addUser("carol", 1003, 2);
        ForumServer.Forum lol = forum.addForum(forum.addGroup("热门游戏"), "英雄联盟");
        forum.follow(bob, lol);
        for (int i = 0; i < threads.length; i++) {
            threads[i] = forum.addThread(lol, bob, "Guide" + (i + 1));
        }
        forum.addThread(lol, carol, "闲聊");
        SignIn.as(forum, alice);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            controller.destroy();
        }
    }

    private <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().visible();
        started.add(controller);
        return (T) controller.get();
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private static Intent next(Fragment page) {
        return shadowOf(page.getActivity()).getNextStartedActivity();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The texts of the view textId in the list's rows. */
    private static List<String> rows(Fragment list, int textId) {
        RecyclerView view = list.getView().findViewById(R.id.recycler_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i).findViewById(textId) != null) {
                texts.add(text(view.getChildAt(i), textId));
            }
        }
        return texts;
    }

    private static Fragment waitForRows(Fragment list, int textId, int count) {
        StandIns.waitFor(() -> rows(list, textId).size() == count);
        return list;
    }

    /** The list fragment of the screen the intent starts, once it shows count rows. */
    private Fragment list(Intent intent, int textId, int count) throws ClassNotFoundException {
        FragmentActivity screen = start(intent);
        return waitForRows(screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container), textId, count);
    }

    private static View row(Fragment list, int item) {
        return ((RecyclerView) list.getView().findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(item).itemView;
    }

    /** Scrolls to the list's end and lets go, which loads the next page. */
    private static void scrollToEnd(Fragment list) throws ReflectiveOperationException {
        Method setScrollState = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        setScrollState.setAccessible(true);
        setScrollState.invoke(list.getView().findViewById(R.id.recycler_view), RecyclerView.SCROLL_STATE_DRAGGING);
        setScrollState.invoke(list.getView().findViewById(R.id.recycler_view), RecyclerView.SCROLL_STATE_IDLE);
    }

    private static void longPressAndConfirm(Fragment list, int item) {
        row(list, item).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_confirm).performClick();
    }

    private Fragment search(int tab, String tag, String keyword) throws ClassNotFoundException {
        SearchActivity search = start(intent(SearchActivity.class));
        search.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = search.findViewById(R.id.et_search);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private Fragment myPage() throws ClassNotFoundException {
        MainActivity main = start(intent(MainActivity.class));
        main.findViewById(R.id.main_tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("userCenterFragment");
        StandIns.waitFor(() -> text(page.getView(), R.id.tv_nickname).equals("alice"));
        return page;
    }

    @Test
    public void threadsMatchingTheKeywordComePagedHighlightedAndOpen() throws Exception {
        Fragment found = waitForRows(search(R.id.fl_search_thread_tab, "searchThreadFragment", "guide"), R.id.tv_subject, 10);
        Spanned subject = (Spanned) ((TextView) row(found, 0).findViewById(R.id.tv_subject)).getText();
        ForegroundColorSpan span = subject.getSpans(0, subject.length(), ForegroundColorSpan.class)[0];
        assertEquals("Guide12:0-5", subject + ":" + subject.getSpanStart(span) + "-" + subject.getSpanEnd(span));
        scrollToEnd(found);
        waitForRows(found, R.id.tv_subject, 12);
        row(found, 11).performClick();
        assertEquals(threads[0].tid, next(found).getIntExtra("com.duowan.bbs.TID", 0));
    }

    @Test
    public void usersMatchingTheKeywordOpenAndAreFollowedFromTheirRowAndTheTabOutlivesRecreation() throws Exception {
        Fragment found = waitForRows(search(R.id.fl_search_user_tab, "searchUserFragment", "o"), R.id.tv_username, 2);
        assertEquals(Arrays.asList("bob", "carol"), rows(found, R.id.tv_username));
        row(found, 0).performClick();
        assertEquals(bob.uid, next(found).getIntExtra("com.duowan.bbs.UID", 0));
        row(found, 0).findViewById(R.id.btn_subscribe).performClick();
        StandIns.waitFor(() -> text(row(found, 0), R.id.btn_subscribe).equals(found.getString(R.string.square_attended)));
        assertEquals(found.getString(R.string.attention_success), ShadowToast.getTextOfLatestToast());
        assertTrue(users.subscribes(alice, bob));

        SearchActivity again = ((ActivityController<SearchActivity>) started.get(0)).recreate().get();
        assertTrue(again.getSupportFragmentManager().findFragmentByTag("searchThreadFragment").isHidden());
    }

    @Test
    public void anotherUsersPageShowsTheProfileRefreshesFollowsAndOpensAChat() throws Exception {
        users.setSignature(bob, "一起开黑");
        users.setCredits(bob, 120, 30, 2, 5);
        users.subscribe(carol, bob);
        users.subscribe(bob, alice);
        Activity screen = start(intent(UserCenterActivity.class).putExtra("com.duowan.bbs.UID", bob.uid));
        View page = screen.getWindow().getDecorView();
        StandIns.waitFor(() -> text(page, R.id.tv_nickname).equals("bob"));
        int[] ids = {R.id.tv_signature, R.id.tv_jifen, R.id.tv_money, R.id.tv_fans_count, R.id.tv_followers_count,
                R.id.tv_my_forum, R.id.tv_post_count};
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(page, id));
        }
        texts.add(text(((ViewGroup) page.findViewById(R.id.ll_posts_list)).getChildAt(0), R.id.tv_post_title));
        assertEquals("[一起开黑, 120, 30, 1, 1, 英雄联盟, 12, Guide12]", texts.toString());

        users.setSignature(bob, "今晚上分");
        SwipeRefreshLayout refresh = page.findViewById(R.id.refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        StandIns.waitFor(() -> text(page, R.id.tv_signature).equals("今晚上分"));

        page.findViewById(R.id.btn_follow).performClick();
        StandIns.waitFor(() -> text(page, R.id.btn_follow).equals(screen.getString(R.string.un_follow)));
        assertTrue(users.subscribes(alice, bob));
        page.findViewById(R.id.btn_follow).performClick();
        StandIns.waitFor(() -> text(page, R.id.btn_follow).equals(screen.getString(R.string.follow)));
        assertEquals(screen.getString(R.string.attention_cancel_success), ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.ll_send_msg).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.uid, chat.getIntExtra("com.duowan.bbs.bbsuid", 0));
    }

    @Test
    public void eachRowOfMyPageOpensItsScreen() throws Exception {
        Fragment page = myPage();
        int[] rows = {R.id.rl_my_fans, R.id.rl_my_followers, R.id.rl_my_collections, R.id.rl_my_messages,
                R.id.rl_my_forums, R.id.rl_my_posts, R.id.rl_setting, R.id.rl_my_sign};
        Class<?>[] screens = {FansAndFollowersActivity.class, FansAndFollowersActivity.class, UserCollectionsActivity.class,
                UserMessagesActivity.class, FollowForumsActivity.class, UserThreadsActivity.class, SettingActivity.class,
                WebActivity.class};
        for (int i = 0; i < rows.length; i++) {
            page.getView().findViewById(rows[i]).performClick();
            Intent opened = next(page);
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(i == 7 ? AppConfig.SIGN_CALENDAR_URL : null, opened.getStringExtra("url"));
        }
        page.getView().findViewById(R.id.rl_change_user).performClick();
        assertEquals(AccountManagerActivity.class.getName(),
                shadowOf(page.getActivity()).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aPickedPictureIsUploadedAndShownAsMyAvatar() throws Exception {
        File picture = File.createTempFile("avatar", ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(6, 4, 1), "png", picture);
        Fragment page = myPage();
        ImageView avatar = page.getView().findViewById(R.id.iv_avatar);
        Object placeholder = avatar.getDrawable();
        page.getView().findViewById(R.id.fl_avatar).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_confirm).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(page.getActivity()).getNextStartedActivityForResult();
        assertEquals(SelectPicActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(page.getActivity()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("selected_pic",
                new ArrayList<>(Arrays.asList(new ImageItem(picture.getPath(), false)))));
        StandIns.waitFor(() -> avatar.getDrawable() != placeholder);
    }

    @Test
    public void anEditedSignatureIsCountedSavedAndShownOnMyPage() throws Exception {
        users.setSignature(alice, "你好");
        Fragment page = myPage();
        page.getView().findViewById(R.id.btn_edit).performClick();
        Activity editor = start(next(page));
        assertEquals("28", text(editor.getWindow().getDecorView(), R.id.tv_signture_length));
        ((EditText) editor.findViewById(R.id.et_signture)).setText("新的签名在这里");
        assertEquals("23", text(editor.getWindow().getDecorView(), R.id.tv_signture_length));
        editor.findViewById(R.id.tv_save).performClick();
        StandIns.waitFor(editor::isFinishing);
        assertEquals("新的签名在这里", users.signature(alice));
        assertEquals("新的签名在这里", text(page.getView(), R.id.tv_signature));
    }

    @Test
    public void fansAndFollowedUsersOpenTheUserAndAFollowedUserIsUnfollowed() throws Exception {
        users.subscribe(carol, alice);
        users.subscribe(alice, bob);
        users.subscribe(alice, carol);
        Intent intent = intent(FansAndFollowersActivity.class).putExtra("com.duowan.bbs.UID", 0);
        Fragment fans = list(new Intent(intent).putExtra("com.duowan.bbs.TYPE", "follower"), R.id.tv_nickname, 1);
        row(fans, 0).performClick();
        assertEquals(carol.uid, next(fans).getIntExtra("com.duowan.bbs.UID", 0));

        Fragment following = list(intent.putExtra("com.duowan.bbs.TYPE", "following"), R.id.tv_nickname, 2);
        assertEquals(Arrays.asList("bob", "carol"), rows(following, R.id.tv_nickname));
        longPressAndConfirm(following, 1);
        waitForRows(following, R.id.tv_nickname, 1);
        assertFalse(users.subscribes(alice, carol));
    }

    @Test
    public void aUsersThreadsAndRepliesComeInPagesAndOpenTheThread() throws Exception {
        users.reply(bob, threads[0], "沙发");
        users.reply(bob, threads[1], "顶");
        users.reply(bob, threads[0], "再顶");
        Fragment posted = list(intent(UserThreadsActivity.class).putExtra("com.duowan.bbs.UID", bob.uid), R.id.post_title, 10);
        scrollToEnd(posted);
        waitForRows(posted, R.id.post_title, 12);
        row(posted, 11).performClick();
        assertEquals(threads[0].tid, next(posted).getIntExtra("com.duowan.bbs.TID", 0));

        posted.getActivity().findViewById(R.id.fl_replies_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment replies = waitForRows(posted.getFragmentManager().findFragmentByTag("userRepliesFragment"), R.id.tv_thread, 2);
        assertEquals("[原帖：Guide1, 原帖：Guide2]", rows(replies, R.id.tv_thread).toString());
        assertEquals("[回复：再顶, 回复：顶]", rows(replies, R.id.tv_reply).toString());
        row(replies, 1).performClick();
        assertEquals(threads[1].tid, next(replies).getIntExtra("com.duowan.bbs.TID", 0));
    }

    @Test
    public void savedThreadsComeInPagesOpenAndAreRemoved() throws Exception {
        for (ForumServer.ForumThread thread : threads) {
            users.collect(alice, thread);
        }
        Fragment saved = list(intent(UserCollectionsActivity.class), R.id.tv_title, 10);
        scrollToEnd(saved);
        waitForRows(saved, R.id.tv_title, 12);
        row(saved, 0).performClick();
        assertEquals(threads[11].tid, next(saved).getIntExtra("com.duowan.bbs.TID", 0));

        longPressAndConfirm(saved, 0);
        waitForRows(saved, R.id.tv_title, 11);
        assertFalse(users.collected(alice, threads[11]));
    }

    @Test
    public void theBlacklistFromPrivacySettingsAndChatDetailsShowsTheBlockedUsers() throws Exception {
        users.block(alice, bob);
        users.block(alice, carol);
        users.block(bob, alice);
        for (Class<?> from : new Class<?>[]{SettingPrivacyActivity.class, ChatDetailActivity.class}) {
            Activity screen = start(intent(from));
            screen.findViewById(from == ChatDetailActivity.class ? R.id.rl_shield_message : R.id.rl_blacklist).performClick();
            Fragment blocked = list(shadowOf(screen).getNextStartedActivity(), R.id.tv_nickname, 2);
            assertEquals(Arrays.asList("bob", "carol"), rows(blocked, R.id.tv_nickname));
        }
    }
}
