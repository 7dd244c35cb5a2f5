package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.StandIns;
import com.duowan.bbs.standin.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectFriendActivityTest {

    /** The names the friend picker's list shows. */
    private static List<String> names(Activity picker) {
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_username);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static View row(Activity picker, String name) {
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.tv_username);
            if (row != null && row.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void composersAtListsFriendsFiltersByNameAndPutsThePickedOneInTheBody() {
        ForumServer forum = StandIns.forum();
        ForumServer.User alice = forum.addUser("alice", 1001, 2);
        forum.writingPart.addFriends(alice, forum.addUser("bob", 1002, 1));
        forum.writingPart.addFriends(alice, forum.addUser("carol", 1003, 2));
        forum.writingPart.addFriends(alice, forum.addUser("bobby", 1004, 1));
        forum.writingPart.addFriends(forum.findUser("bob"), forum.addUser("dave", 1005, 1));
        SignIn.as(forum, alice);
        ComposeThreadActivity compose = ComposeThreadActivityTest.compose(forum.addForum(forum.addGroup("g"), "f").fid, null, false);
        compose.findViewById(R.id.iv_at).performClick();
        ShadowActivity.IntentForResult started = shadowOf(compose).getNextStartedActivityForResult();

        SelectFriendActivity picker = Robolectric.buildActivity(SelectFriendActivity.class, started.intent)
                .setup().visible().get();
        StandIns.waitFor(() -> names(picker).size() == 3);
        assertEquals("[bob, carol, bobby]", names(picker).toString());
        ((EditText) picker.findViewById(R.id.et_search)).setText("bob");
        StandIns.waitFor(() -> names(picker).size() == 2);
        assertEquals("[bob, bobby]", names(picker).toString());
        row(picker, "bobby").performClick();

        shadowOf(compose).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("@bobby ", ((EditText) compose.findViewById(R.id.et_thread_content)).getText().toString());
    }
}
