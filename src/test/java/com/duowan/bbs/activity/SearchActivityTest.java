package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.StandIns;
import com.duowan.bbs.standin.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SearchActivityTest {

    private ForumServer forum;
    private ForumServer.User alice, bob;
    private ActivityController<SearchActivity> controller;

    @Before
    public void setUp() {
        forum = StandIns.forum();
        alice = forum.addUser("alice", 1001, 2);
        bob = forum.addUser("bob", 1002, 1);
        forum.addUser("bobby", 1003, 1);
        ForumServer.Forum lol = forum.addForum(forum.addGroup("热门游戏"), "英雄联盟");
        for (int i = 1; i <= 12; i++) {
            forum.addThread(lol, bob, "新手Guide " + i);
        }
        forum.addThread(lol, bob, "闲聊");
    }

    /** Its lists would also take the next test's answers (EventBus outlives a test). */
    @After
    public void tearDown() {
        controller.destroy();
    }

    /** Opens search as the forum page does, picks the tab and searches the keyword. */
    private Fragment search(int tab, String tag, String keyword) {
        controller = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().visible();
        SearchActivity search = controller.get();
        search.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = search.findViewById(R.id.et_search);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return search.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void threadsMatchingTheKeywordComePagedWithTheKeywordHighlightedAndOpen() throws Exception {
        Fragment threads = search(R.id.fl_search_thread_tab, "searchThreadFragment", "guide");
        StandIns.waitFor(() -> ListRows.texts(threads, R.id.tv_subject).size() == 10);
        assertEquals("新手Guide 12", ListRows.texts(threads, R.id.tv_subject).get(0));
        Spanned subject = (Spanned) ((TextView) ListRows.row(threads, 0).findViewById(R.id.tv_subject)).getText();
        ForegroundColorSpan span = subject.getSpans(0, subject.length(), ForegroundColorSpan.class)[0];
        assertEquals("Guide", subject.subSequence(subject.getSpanStart(span), subject.getSpanEnd(span)).toString());

        ListRows.scrollToEnd(threads);
        StandIns.waitFor(() -> ListRows.texts(threads, R.id.tv_subject).size() == 12);
        assertEquals("新手Guide 1", ListRows.texts(threads, R.id.tv_subject).get(11));

        ListRows.row(threads, 2).performClick();
        Intent opened = shadowOf(threads.getActivity()).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(10, opened.getIntExtra("com.duowan.bbs.TID", 0));
    }

    @Test
    public void usersMatchingTheKeywordOpenTheirPageAndAreFollowedFromTheirRowAndTheTabStaysOnRecreation() {
        SignIn.as(forum, alice);
        Fragment users = search(R.id.fl_search_user_tab, "searchUserFragment", "bob");
        StandIns.waitFor(() -> ListRows.texts(users, R.id.tv_username).size() == 2);
        assertEquals(Arrays.asList("bob", "bobby"), ListRows.texts(users, R.id.tv_username));

        ListRows.row(users, 0).performClick();
        Intent opened = shadowOf(users.getActivity()).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(bob.uid, opened.getIntExtra("com.duowan.bbs.UID", 0));

        ListRows.row(users, 0).findViewById(R.id.btn_subscribe).performClick();
        StandIns.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(users.getString(R.string.attention_success), ShadowToast.getTextOfLatestToast());
        assertTrue(forum.userPart.subscribes(alice, bob));
        shadowOf(Looper.getMainLooper()).idle();
        TextView button = ListRows.row(users, 0).findViewById(R.id.btn_subscribe);
        assertEquals(users.getString(R.string.square_attended), button.getText().toString());

        SearchActivity again = controller.recreate().get();
        assertTrue(again.findViewById(R.id.fl_search_user_tab).isSelected());
        assertTrue(again.getSupportFragmentManager().findFragmentByTag("searchThreadFragment").isHidden());
    }
}
