/*
 * Robolectric tests of the user-facing screens: search, another user's page, my page and its
 * editor, fans and followed users, a user's threads and replies, saved threads and the blacklist.
 * setUp fills a ForumServer with three users and twelve threads by bob, then signs alice in.
 * start() builds any activity from an intent, even one caught from getNextStartedActivity, so a
 * test can follow a click to the next screen. The list helpers read the attached rows of a
 * fragment's R.id.recycler_view, and scrollToEnd fakes a drag ending to make a list fetch its next
 * page.
 */
package com.duowan.bbs.activity;

import static com.duowan.bbs.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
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
import com.duowan.bbs.login.LoginActivity;
import com.duowan.bbs.login.LoginManager;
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
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The 3000dp-high screen lets long lists lay out every row at once, since rows() and row() only
 * see attached children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class UserPagesTest {

    private ForumServer forum;
    private UserPart users;
    private ForumServer.User alice, bob, carol;
    /**
     * Twelve threads make a full first page of 10 and a second page of 2; threads[11] is the
     * newest.
     */
    private final ForumServer.ForumThread[] threads = new ForumServer.ForumThread[12];
    /**
     * Every built controller, destroyed after each test.
     */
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
        // Each test starts with alice signed in.
        SignIn.as(forum, alice);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            controller.destroy();
        }
    }

    private <T extends Activity> T start(Intent intent) throws Exception {
        // The class is read from the intent's component name, so a captured intent can be started
        // as it is; the result is cast unchecked to the caller's type.
        started.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().visible());
        return (T) started.get(started.size() - 1).get();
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

    /**
     * Unlike the thread test's helper, rows without the text view are skipped, so the size counts
     * only matching rows.
     */
    private static List<String> rows(Fragment list, int textId) {
        ViewGroup view = list.getView().findViewById(R.id.recycler_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView text = view.getChildAt(i).findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static Fragment waitForRows(Fragment list, int textId, int count) {
        waitFor(() -> rows(list, textId).size() == count);
        return list;
    }

    private Fragment list(Intent intent, int textId, int count) throws Exception {
        FragmentActivity screen = start(intent);
        return waitForRows(screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container), textId, count);
    }

    private static View row(Fragment list, int item) {
        // findViewHolderForAdapterPosition gives null for an item not laid out, so the item must
        // be on screen.
        return ((RecyclerView) list.getView().findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(item).itemView;
    }

    private static int open(Fragment list, int item, String extra) {
        row(list, item).performClick();
        // Reads the extra "com.duowan.bbs." + extra from the screen the click started, defaulting
        // to 0.
        return next(list).getIntExtra("com.duowan.bbs." + extra, 0);
    }

    /** Lets go of the list at its end, which loads the next page. */
    private static void scrollToEnd(Fragment list) throws Exception {
        // setScrollState is private, so reflection is used to call it.
        Method setScrollState = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        setScrollState.setAccessible(true);
        setScrollState.invoke(list.getView().findViewById(R.id.recycler_view), 1);
        // Dragging (1) then idle (0) are RecyclerView's SCROLL_STATE_DRAGGING and
        // SCROLL_STATE_IDLE, so scroll listeners see the user let go.
        setScrollState.invoke(list.getView().findViewById(R.id.recycler_view), 0);
    }

    private static void confirm() {
        // Confirms whatever popup was shown last, such as the unfollow, remove or avatar prompts.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_confirm).performClick();
    }

    private Fragment search(int tab, String tag, String keyword) throws Exception {
        SearchActivity search = start(intent(SearchActivity.class));
        search.findViewById(tab).performClick();
        // Idles so the tab's fragment is shown before the search is typed.
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = search.findViewById(R.id.et_search);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Returns the fragment at once; callers wait for its rows.
        return search.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private Fragment myPage() throws Exception {
        MainActivity main = start(intent(MainActivity.class));
        main.findViewById(R.id.main_tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("userCenterFragment");
        // Waits until the page shows alice's nickname, meaning her data has loaded.
        waitFor(() -> text(page.getView(), R.id.tv_nickname).equals("alice"));
        return page;
    }

    @Test
    public void searchedThreadsComeInPagesHighlightedAndOpen() throws Exception {
        // "guide" in lower case matches every "GuideN" subject, so the test expects a
        // case-insensitive match and a first page of 10.
        Fragment found = waitForRows(search(R.id.fl_search_thread_tab, "searchThreadFragment", "guide"), R.id.tv_subject, 10);
        Spanned subject = (Spanned) ((TextView) row(found, 0).findViewById(R.id.tv_subject)).getText();
        ForegroundColorSpan span = subject.getSpans(0, subject.length(), ForegroundColorSpan.class)[0];
        // Row 0 is Guide12, the newest, and the highlight spans characters 0 to 5, the matched
        // "Guide".
        assertEquals("Guide12:0-5", subject + ":" + subject.getSpanStart(span) + "-" + subject.getSpanEnd(span));
        scrollToEnd(found);
        waitForRows(found, R.id.tv_subject, 12);
        // Row 11 is the oldest match, Guide1, which is threads[0].
        assertEquals(threads[0].tid, open(found, 11, "TID"));
    }

    @Test
    public void searchedUsersOpenAndAreFollowedFromTheirRow() throws Exception {
        // "o" matches bob and carol but not alice.
        Fragment found = waitForRows(search(R.id.fl_search_user_tab, "searchUserFragment", "o"), R.id.tv_username, 2);
        assertEquals("[bob, carol]", rows(found, R.id.tv_username).toString());
        assertEquals(bob.uid, open(found, 0, "UID"));
        row(found, 0).findViewById(R.id.btn_subscribe).performClick();
        waitFor(() -> text(row(found, 0), R.id.btn_subscribe).equals(found.getString(R.string.square_attended)));
        assertEquals(found.getString(R.string.attention_success), ShadowToast.getTextOfLatestToast());

        // After recreating the search screen, the thread tab is still hidden, so the user tab
        // stays selected.
        SearchActivity again = (SearchActivity) started.get(0).recreate().get();
        assertTrue(again.getSupportFragmentManager().findFragmentByTag("searchThreadFragment").isHidden());
    }

    @Test
    public void anotherUsersPageRefreshesFollowsAndOpensAChat() throws Exception {
        users.setSignature(bob, "一起开黑");
        // The first credit value set here is the 120 the page shows.
        users.setCredits(bob, 120, 0, 0, 0);
        users.subscribe(carol, bob);
        Activity screen = start(intent(UserCenterActivity.class).putExtra("com.duowan.bbs.UID", bob.uid));
        View page = screen.getWindow().getDecorView();
        waitFor(() -> text(page, R.id.tv_nickname).equals("bob"));
        // Expected: signature, 120 credits, 1 fan (carol), 0 followed, the followed forum, 12
        // threads, and Guide12 as the newest.
        assertEquals("一起开黑 120 1 0 英雄联盟 12 Guide12", text(page, R.id.tv_signature) + " " + text(page, R.id.tv_jifen)
                + " " + text(page, R.id.tv_fans_count) + " " + text(page, R.id.tv_followers_count) + " "
                + text(page, R.id.tv_my_forum) + " " + text(page, R.id.tv_post_count) + " "
                + text(((ViewGroup) page.findViewById(R.id.ll_posts_list)).getChildAt(0), R.id.tv_post_title));

        users.setSignature(bob, "今晚上分");
        StandIns.pull(page.findViewById(R.id.refresh_layout));
        waitFor(() -> text(page, R.id.tv_signature).equals("今晚上分"));

        page.findViewById(R.id.btn_follow).performClick();
        // Both the server's record and the button text must change after following.
        waitFor(() -> users.subscribes(alice, bob) && text(page, R.id.btn_follow).equals(screen.getString(R.string.un_follow)));
        page.findViewById(R.id.btn_follow).performClick();
        waitFor(() -> ShadowToast.showedToast(screen.getString(R.string.attention_cancel_success)));
        assertEquals(screen.getString(R.string.follow), text(page, R.id.btn_follow));

        page.findViewById(R.id.ll_send_msg).performClick();
        // The chat screen gets the user's uid as the "com.duowan.bbs.bbsuid" extra.
        assertEquals(bob.uid, shadowOf(screen).getNextStartedActivity().getIntExtra("com.duowan.bbs.bbsuid", 0));
    }

    /** What the picture picker answers with a new picture of the width picked. */
    private static Intent picked(int width) throws Exception {
        File picture = File.createTempFile("avatar", ".png");
        // Image type 1 is BufferedImage.TYPE_INT_RGB; only the width matters to the tests.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, 4, 1), "png", picture);
        return new Intent().putExtra("selected_pic", new ArrayList<>(Collections.singletonList(new ImageItem(picture.getPath(), false))));
    }

    @Test
    public void myPageRowsOpenTheirScreensAndMyAvatarAndSignatureChange() throws Exception {
        users.setSignature(alice, "你好");
        Fragment page = myPage();
        View view = page.getView();
        String opened = "";
        for (int row : new int[]{R.id.rl_my_fans, R.id.rl_my_followers, R.id.rl_my_collections, R.id.rl_my_messages,
                R.id.rl_my_forums, R.id.rl_my_posts, R.id.rl_setting, R.id.rl_my_sign}) {
            view.findViewById(row).performClick();
            // substring(10) drops the ".activity." prefix of the short class name, which is 10
            // characters.
            opened += next(page).getComponent().getShortClassName().substring(10) + " ";
        }
        assertEquals("FansAndFollowersActivity FansAndFollowersActivity UserCollectionsActivity UserMessagesActivity "
                + "FollowForumsActivity UserThreadsActivity SettingActivity WebActivity ", opened);
        view.findViewById(R.id.rl_change_user).performClick();
        ShadowActivity main = shadowOf(page.getActivity());
        // Changing user starts AccountManagerActivity for a result.
        assertEquals(".login.AccountManagerActivity", main.getNextStartedActivityForResult().intent.getComponent().getShortClassName());

        ImageView avatar = view.findViewById(R.id.iv_avatar);
        Object placeholder = avatar.getDrawable();
        view.findViewById(R.id.fl_avatar).performClick();
        confirm();
        // The popup must be confirmed first; then the picker's answer, a 6-wide picture, is fed
        // back.
        main.receiveResult(main.getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked(6));
        waitFor(() -> avatar.getDrawable() != placeholder);

        view.findViewById(R.id.btn_edit).performClick();
        // The editor is started from the intent the page sent.
        Activity editor = start(next(page));
        editor.findViewById(R.id.fl_avatar).performClick();
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked(5));
        ImageView preview = editor.findViewById(R.id.iv_avatar);
        waitFor(() -> preview.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == 5);
        View counter = editor.findViewById(R.id.tv_signture_length);
        // The counter shows what is left of 30 characters: 30 - 2 = 28 for "你好", and 30 - 7 = 23
        // for the seven-character new text.
        assertEquals("28", text(counter, R.id.tv_signture_length));
        ((EditText) editor.findViewById(R.id.et_signture)).setText("新的签名在这里");
        assertEquals("23", text(counter, R.id.tv_signture_length));
        editor.findViewById(R.id.tv_save).performClick();
        // Saving finishes the editor; then the server and my page must both hold the new
        // signature.
        waitFor(editor::isFinishing);
        assertEquals("新的签名在这里 新的签名在这里", users.signature(alice) + " " + text(view, R.id.tv_signature));
    }

    @Test
    public void fansAndFollowedUsersOpenAndAreUnfollowed() throws Exception {
        users.subscribe(carol, alice);
        users.subscribe(alice, bob);
        users.subscribe(alice, carol);
        // With a UID of 0, the test expects the signed-in user's own lists.
        Intent intent = intent(FansAndFollowersActivity.class).putExtra("com.duowan.bbs.UID", 0);
        // A copy of the intent, so the TYPE put into it later does not change this one.
        Fragment fans = list(new Intent(intent).putExtra("com.duowan.bbs.TYPE", "follower"), R.id.tv_nickname, 1);
        assertEquals(carol.uid, open(fans, 0, "UID"));

        Fragment following = list(intent.putExtra("com.duowan.bbs.TYPE", "following"), R.id.tv_nickname, 2);
        assertEquals("[bob, carol]", rows(following, R.id.tv_nickname).toString());
        // Row 1 is carol; the long-click and confirm unfollow her, leaving one row.
        row(following, 1).performLongClick();
        confirm();
        waitForRows(following, R.id.tv_nickname, 1);
    }

    @Test
    public void aUsersThreadsAndRepliesComeInPagesAndOpen() throws Exception {
        forum.threadPart.seed(threads[0], 2, bob);
        // threads[1] gets no replies, so bob's reply below is its first.
        forum.threadPart.seed(threads[1], 0);
        SignIn.as(forum, bob);
        Activity thread = start(intent(ThreadActivity.class).putExtra("com.duowan.bbs.TID", threads[1].tid));
        waitFor(() -> !ThreadActivityTest.posts(thread).isEmpty());
        ((EditText) thread.findViewById(R.id.comment_view_edit)).setText("顶");
        thread.findViewById(R.id.comment_view_send).performClick();
        waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        // bob's twelve threads fill a first page of 10.
        Fragment posted = list(intent(UserThreadsActivity.class).putExtra("com.duowan.bbs.UID", bob.uid), R.id.post_title, 10);
        scrollToEnd(posted);
        waitForRows(posted, R.id.post_title, 12);
        assertEquals(threads[0].tid, open(posted, 11, "TID"));

        posted.getActivity().findViewById(R.id.fl_replies_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment replies = waitForRows(posted.getFragmentManager().findFragmentByTag("userRepliesFragment"), R.id.tv_thread, 2);
        // Replies are expected newest first: the reply on Guide2 and then reply2 on Guide1.
        assertEquals("[原帖：Guide2, 原帖：Guide1][回复：顶, 回复：reply2]", rows(replies, R.id.tv_thread).toString() + rows(replies, R.id.tv_reply));
        assertEquals(threads[1].tid, open(replies, 0, "TID"));
    }

    @Test
    public void savedThreadsComeInPagesOpenAndAreRemoved() throws Exception {
        for (ForumServer.ForumThread thread : threads) {
            // Collected oldest first; row 0 below is expected to be threads[11], the last
            // collected.
            users.collect(alice, thread);
        }
        Fragment saved = list(intent(UserCollectionsActivity.class), R.id.tv_title, 10);
        scrollToEnd(saved);
        waitForRows(saved, R.id.tv_title, 12);
        // A sign-in after two pages loads the first page again.
        SignIn.as(forum, alice);
        waitForRows(saved, R.id.tv_title, 10);
        assertEquals(threads[11].tid, open(saved, 0, "TID"));
        // A long-click and confirm remove the saved thread, leaving 9.
        row(saved, 0).performLongClick();
        confirm();
        waitForRows(saved, R.id.tv_title, 9);

        // Signed out elsewhere, a refresh asks for the login and its spinner stops.
        LoginManager.getInstance().logout();
        SwipeRefreshLayout refresh = saved.getView().findViewById(R.id.refresh_layout);
        StandIns.pull(refresh);
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(LoginActivity.class.getName(), next(saved).getComponent().getClassName());
    }

    @Test
    public void theBlacklistShowsTheBlockedUsers() throws Exception {
        users.block(alice, bob);
        users.block(alice, carol);
        // Both screens lead to the same blacklist, which is started from the intent each one
        // sends.
        for (Class<?> from : new Class<?>[]{SettingPrivacyActivity.class, ChatDetailActivity.class}) {
            Activity screen = start(intent(from).putExtra("com.duowan.bbs.username", "bob"));
            screen.findViewById(from == ChatDetailActivity.class ? R.id.rl_shield_message : R.id.rl_blacklist).performClick();
            Fragment blocked = list(shadowOf(screen).getNextStartedActivity(), R.id.tv_nickname, 2);
            assertEquals("[bob, carol]", rows(blocked, R.id.tv_nickname).toString());
        }
    }
}
