/*
 * Checks the conversation list, the notice list, the chat screen and its details screen with alice
 * signed in, seeding chats and notices through the ForumServer's messagePart before each screen
 * opens. Loads are asynchronous, so the tests poll with StandIns.waitFor, read row texts off the
 * RecyclerView's attached children with rows and count loaded data with loaded. More pages are
 * fetched by scrollTo, which hands the list's scroll listener the idle state by reflection, and
 * fresh data by StandIns.pull on the refresh layout.
 */
package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.StandIns;
import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.login.LoginManager;
import com.duowan.bbs.standin.ForumServer;
import com.duowan.bbs.standin.MessagePart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private ForumServer forum;
    private MessagePart messages;
    private ForumServer.User alice;
    private ForumServer.User bob;

    @Before
    public void setUp() {
        forum = StandIns.forum();
        messages = forum.messagePart;
        alice = forum.addUser("alice", 1001, 2);
        bob = forum.addUser("bob", 1002, 1);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Making the screen visible gives its RecyclerView attached child rows, which rows and
        // performClick rely on.
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The texts of the view id in the rows on screen, top to bottom. */
    private static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            // Rows without the view are skipped, so result indices can differ from child indices:
            // in the conversation test child 0 is the notice row, and rows(...).get(0) comes from
            // child 1.
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static int loaded(RecyclerView list) {
        // Counts data items through BaseListAdapter.getDataCount; the paging waits compare against
        // this figure, while scrollTo targets use the RecyclerView's item count.
        return ((BaseListAdapter<?>) list.getAdapter()).getDataCount();
    }

    /** Scrolls the list to the position and lets it come to rest, as a finger would. */
    private static void scrollTo(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The listener is read from RecyclerView's private mScrollListener field, the one
        // setOnScrollListener fills, and is handed the idle state directly once the idled main
        // looper has laid out the new position.
        Field listener = RecyclerView.class.getDeclaredField("mScrollListener");
        listener.setAccessible(true);
        ((RecyclerView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void conversationsPageRefreshCountNoticesAndFollowTheSignIn() throws Exception {
        // There are 21 conversations with alice, u21 last; the first load stops at 20 and puts u21
        // on top, leaving u1 for the next page.
        for (int i = 1; i <= 21; i++) {
            messages.sendChat(forum.addUser("u" + i, 2000 + i, 1), alice, "hello " + i);
        }
        // This single notice gives the notice count of 1 and the list's first child, which opens
        // SystemMessageActivity.
        messages.addNotice(alice, bob, "friend", "bob 请求加你为好友");
        SignIn.as(forum, alice);
        UserMessagesActivity screen = open(UserMessagesActivity.class, intent(UserMessagesActivity.class));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        StandIns.waitFor(() -> loaded(list) == 20);
        assertEquals("u21", rows(list, R.id.tv_nickname).get(0));
        assertEquals("hello 21", rows(list, R.id.tv_content).get(0));
        assertEquals("1", ((TextView) screen.findViewById(R.id.tv_notice_count)).getText().toString());
        list.getChildAt(0).performClick();
        assertEquals(SystemMessageActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Child 1 is the newest conversation, and its click starts a chat carrying u21 as the
        // username extra.
        list.getChildAt(1).performClick();
        assertEquals("u21", shadowOf(screen).getNextStartedActivity().getStringExtra("com.duowan.bbs.username"));

        scrollTo(list, list.getAdapter().getItemCount() - 1);
        StandIns.waitFor(() -> loaded(list) == 21);

        // alice replies to u1, so after a pull to refresh u1's conversation comes first with the
        // content again, named by the other party rather than the sender.
        messages.sendChat(alice, forum.findUser("u1"), "again");
        StandIns.pull(screen.findViewById(R.id.refresh_layout));
        StandIns.waitFor(() -> rows(list, R.id.tv_content).get(0).equals("again"));
        assertEquals("u1", rows(list, R.id.tv_nickname).get(0));

        // Logging out swaps the list for the error view on the open screen; signing in again
        // reloads it without relaunching.
        LoginManager.getInstance().logout();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_error_view).getVisibility());
        SignIn.as(forum, alice);
        StandIns.waitFor(() -> screen.findViewById(R.id.refresh_layout).getVisibility() == View.VISIBLE);
        assertEquals("again", rows(list, R.id.tv_content).get(0));
    }

    @Test
    public void noticesShowAddAFriendAndCountAsRead() {
        // Two notices and one chat are seeded: the notice screen lists only the notices, with the
        // later-added system notice first.
        messages.addNotice(alice, bob, "friend", "bob 请求加你为好友");
        messages.addNotice(alice, bob, "system", "欢迎来到论坛");
        messages.sendChat(bob, alice, "hi");
        SignIn.as(forum, alice);
        SystemMessageActivity screen = open(SystemMessageActivity.class, intent(SystemMessageActivity.class));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        StandIns.waitFor(() -> rows(list, R.id.tv_content).size() == 2);
        assertEquals("[欢迎来到论坛, bob 请求加你为好友]", rows(list, R.id.tv_content).toString());

        // Only the friend notice row has a visible add button; the first tap befriends bob and the
        // second gets the already-friends reply, each as a toast after the request completes.
        View add = list.getChildAt(1).findViewById(R.id.btn_add_friend);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btn_add_friend).getVisibility());
        add.performClick();
        StandIns.waitFor(() -> "已和bob成为好友".equals(ShadowToast.getTextOfLatestToast()));
        add.performClick();
        StandIns.waitFor(() -> "你们已经是好友了".equals(ShadowToast.getTextOfLatestToast()));

        // The main screen's badge then reads 1: the chat from bob stays unread, while the two
        // notices shown above no longer count.
        MainActivity main = open(MainActivity.class, intent(MainActivity.class).putExtra("message", true));
        TextView count = main.findViewById(R.id.tv_message_count);
        StandIns.waitFor(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("1", count.getText().toString());
        StandIns.waitFor(() -> rows(main.findViewById(R.id.recycler_view), R.id.tv_content).contains("hi"));
    }

    /** The chat with bob, as the user centre opens it. */
    private ChatActivity openChat() {
        // ChatActivity.start needs a caller activity; the intent it starts from a bare host is
        // captured and launched, so the chat opens with exactly the extras start builds.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActivity.start(host, 0, 0, bob.uid, bob.username);
        return open(ChatActivity.class, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void chatShowsNewestAtTheBottomLoadsOlderAndSends() throws Exception {
        for (int i = 1; i <= 25; i++) {
            // Odd i go from bob to alice and even i from alice to bob, so m25 from bob is the
            // newest of 25.
            messages.sendChat(i % 2 == 0 ? alice : bob, i % 2 == 0 ? bob : alice, "m" + i);
        }
        SignIn.as(forum, alice);
        ChatActivity screen = openChat();
        assertEquals("bob", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        StandIns.waitFor(() -> loaded(list) == 20);
        // Idling after the first 20 arrive lets the list settle at its end, where m25 is the last
        // attached row.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = rows(list, R.id.tv_content);
        assertEquals("m25", shown.get(shown.size() - 1));

        // Reaching position 0 loads the 5 older messages; the second scroll brings m1, now at
        // position 0, into the first attached row.
        scrollTo(list, 0);
        StandIns.waitFor(() -> loaded(list) == 25);
        scrollTo(list, 0);
        assertEquals("m1", rows(list, R.id.tv_content).get(0));

        EditText input = screen.findViewById(R.id.et_chat);
        View send = screen.findViewById(R.id.btn_send);
        input.setText("hi bob");
        send.performClick();
        StandIns.waitFor(() -> loaded(list) == 26);
        shadowOf(Looper.getMainLooper()).idle();
        shown = rows(list, R.id.tv_content);
        assertEquals("hi bob", shown.get(shown.size() - 1));

        // failNext makes the next sendchat request fail, which shows chat_failed and leaves 26
        // items.
        forum.failNext("sendchat");
        input.setText("lost");
        send.performClick();
        StandIns.waitFor(() -> screen.getString(R.string.chat_failed).equals(ShadowToast.getTextOfLatestToast()));

        input.setText("");
        // With empty input the send button is disabled, so the click does nothing; the one toast
        // counted at the end is the failure, because successful sends show none.
        assertFalse(send.isEnabled());
        send.performClick();
        input.setText("x");
        send.performClick();
        StandIns.waitFor(() -> loaded(list) == 27);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void chatDetailsShowAndOpenTheTalkerAndTheBlacklist() {
        SignIn.as(forum, alice);
        ChatActivity chat = openChat();
        chat.findViewById(R.id.iv_detail).performClick();
        // Each row of the details screen starts its own screen: the talker's user centre with
        // bob's uid, then the blacklist.
        ChatDetailActivity details = open(ChatDetailActivity.class, shadowOf(chat).getNextStartedActivity());
        assertEquals("bob", ((TextView) details.findViewById(R.id.tv_nickname)).getText().toString());

        details.findViewById(R.id.rl_user).performClick();
        Intent user = shadowOf(details).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(bob.uid, user.getIntExtra("com.duowan.bbs.UID", 0));
        details.findViewById(R.id.rl_shield_message).performClick();
        assertEquals(BlackistActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }
}
