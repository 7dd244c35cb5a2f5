package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.duowan.bbs.R;
import com.duowan.bbs.StandIns;
import com.duowan.bbs.standin.ForumServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class UserListsTest {

    private ForumServer forum;
    private ForumServer.User alice, bob, carol;
    private ForumServer.ForumThread[] threads = new ForumServer.ForumThread[12];

    @Before
    public void setUp() {
        forum = StandIns.forum();
        alice = forum.addUser("alice", 1001, 2);
        bob = forum.addUser("bob", 1002, 1);
        carol = forum.addUser("carol", 1003, 2);
        ForumServer.Forum lol = forum.addForum(forum.addGroup("热门游戏"), "英雄联盟");
        for (int i = 0; i < threads.length; i++) {
            threads[i] = forum.addThread(lol, bob, "主题" + (i + 1));
        }
        SignIn.as(forum, alice);
    }

    /** The list of the screen started by the intent, once it shows the number of rows. */
    private static Fragment open(Intent intent, int textId, int rows) throws ClassNotFoundException {
        FragmentActivity screen = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().visible().get();
        Fragment list = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        StandIns.waitFor(() -> ListRows.texts(list, textId).size() == rows);
        return list;
    }

    private static Intent opened(Fragment list) {
        return shadowOf(list.getActivity()).getNextStartedActivity();
    }

    /** Long-presses the row and confirms. */
    private static void longPressAndConfirm(Fragment list, int item) {
        ListRows.row(list, item).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_confirm).performClick();
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    @Test
    public void fansAndFollowedUsersOpenTheUserAndAFollowedUserIsUnfollowed() throws Exception {
        forum.userPart.subscribe(carol, alice);
        forum.userPart.subscribe(alice, bob);
        forum.userPart.subscribe(alice, carol);
        Fragment fans = open(intent(FansAndFollowersActivity.class).putExtra("com.duowan.bbs.UID", 0)
                .putExtra("com.duowan.bbs.TYPE", "follower"), R.id.tv_nickname, 1);
        assertEquals("carol", ListRows.texts(fans, R.id.tv_nickname).get(0));
        ListRows.row(fans, 0).performClick();
        assertEquals(carol.uid, opened(fans).getIntExtra("com.duowan.bbs.UID", 0));

        Fragment following = open(intent(FansAndFollowersActivity.class).putExtra("com.duowan.bbs.UID", 0)
                .putExtra("com.duowan.bbs.TYPE", "following"), R.id.tv_nickname, 2);
        assertEquals(Arrays.asList("bob", "carol"), ListRows.texts(following, R.id.tv_nickname));
        longPressAndConfirm(following, 1);
        StandIns.waitFor(() -> ListRows.texts(following, R.id.tv_nickname).size() == 1);
        assertEquals("bob", ListRows.texts(following, R.id.tv_nickname).get(0));
        assertFalse(forum.userPart.subscribes(alice, carol));
    }

    @Test
    public void aUsersThreadsAndRepliesComeInPagesAndOpenTheThread() throws Exception {
        forum.userPart.reply(bob, threads[0], "沙发");
        forum.userPart.reply(bob, threads[1], "顶");
        forum.userPart.reply(bob, threads[0], "再顶");
        Fragment posted = open(intent(UserThreadsActivity.class).putExtra("com.duowan.bbs.UID", bob.uid), R.id.post_title, 10);
        assertEquals("主题12", ListRows.texts(posted, R.id.post_title).get(0));
        ListRows.scrollToEnd(posted);
        StandIns.waitFor(() -> ListRows.texts(posted, R.id.post_title).size() == 12);
        ListRows.row(posted, 11).performClick();
        assertEquals(threads[0].tid, opened(posted).getIntExtra("com.duowan.bbs.TID", 0));

        posted.getActivity().findViewById(R.id.fl_replies_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment replies = posted.getActivity().getSupportFragmentManager().findFragmentByTag("userRepliesFragment");
        StandIns.waitFor(() -> ListRows.texts(replies, R.id.tv_thread).size() == 2);
        assertEquals(Arrays.asList("原帖：主题1", "原帖：主题2"), ListRows.texts(replies, R.id.tv_thread));
        assertEquals("回复：再顶", ListRows.texts(replies, R.id.tv_reply).get(0));
        ListRows.row(replies, 1).performClick();
        assertEquals(threads[1].tid, opened(replies).getIntExtra("com.duowan.bbs.TID", 0));
    }

    @Test
    public void savedThreadsComeInPagesOpenAndAreRemoved() throws Exception {
        for (ForumServer.ForumThread thread : threads) {
            forum.userPart.collect(alice, thread);
        }
        Fragment saved = open(intent(UserCollectionsActivity.class), R.id.tv_title, 10);
        ListRows.scrollToEnd(saved);
        StandIns.waitFor(() -> ListRows.texts(saved, R.id.tv_title).size() == 12);
        ListRows.row(saved, 0).performClick();
        assertEquals(threads[11].tid, opened(saved).getIntExtra("com.duowan.bbs.TID", 0));

        longPressAndConfirm(saved, 0);
        StandIns.waitFor(() -> ListRows.texts(saved, R.id.tv_title).size() == 11);
        assertEquals("主题11", ListRows.texts(saved, R.id.tv_title).get(0));
        assertFalse(forum.userPart.collected(alice, threads[11]));
    }

    @Test
    public void theBlacklistFromPrivacySettingsAndChatDetailsShowsTheBlockedUsers() throws Exception {
        forum.userPart.block(alice, bob);
        forum.userPart.block(alice, carol);
        forum.userPart.block(bob, alice);
        Activity privacy = Robolectric.buildActivity(SettingPrivacyActivity.class, intent(SettingPrivacyActivity.class)).setup().get();
        privacy.findViewById(R.id.rl_blacklist).performClick();
        Fragment blocked = open(shadowOf(privacy).getNextStartedActivity(), R.id.tv_nickname, 2);
        assertEquals(Arrays.asList("bob", "carol"), ListRows.texts(blocked, R.id.tv_nickname));

        Activity chat = Robolectric.buildActivity(ChatDetailActivity.class, intent(ChatDetailActivity.class)).setup().get();
        chat.findViewById(R.id.rl_shield_message).performClick();
        List<String> rows = ListRows.texts(open(shadowOf(chat).getNextStartedActivity(), R.id.tv_nickname, 2), R.id.tv_nickname);
        assertEquals(Arrays.asList("bob", "carol"), rows);
    }
}
