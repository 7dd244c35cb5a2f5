package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.StandIns;
import com.duowan.bbs.standin.ForumServer;
import com.duowan.bbs.standin.ThreadPart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThreadCommentActivityTest {

    /** The comments on screen, as their rows read. */
    private static List<String> comments(ThreadCommentActivity activity) {
        RecyclerView list = activity.findViewById(R.id.thread_comment_recycler_view);
        List<String> comments = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.thread_comment_item_text);
            if (text != null) {
                comments.add(text.getText().toString());
            }
        }
        return comments;
    }

    private static View comment(ThreadCommentActivity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.thread_comment_recycler_view);
        StandIns.waitFor(() -> comments(activity).contains(text));
        for (int i = 0; ; i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.thread_comment_item_text);
            if (row != null && row.getText().toString().equals(text)) {
                return row;
            }
        }
    }

    @Test
    public void readsCommentsCommentsAndRepliesWithDraftsAndLikesThePost() throws Exception {
        ForumServer forum = StandIns.forum();
        ForumServer.User alice = forum.addUser("alice", 1001, 2);
        ForumServer.User bob = forum.addUser("bob", 1002, 1);
        ForumServer.ForumThread thread = forum.addThread(forum.addForum(forum.addGroup("热门游戏"), "英雄联盟"), alice, "新版本");
        ThreadPart.Post reply = forum.threadPart.seed(thread, ThreadActivityTest.picture(), 1, bob).get(1);
        for (int i = 1; i <= 12; i++) {
            forum.threadPart.addComment(reply, alice, "点评" + i, null);
        }
        SignIn.as(forum, forum.addUser("carol", 1003, 2));
        ThreadActivity threadActivity = Robolectric.buildActivity(ThreadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ThreadActivity.class).putExtra("com.duowan.bbs.TID", thread.tid))
                .setup().visible().get();
        ThreadActivityTest.row(threadActivity, "回复1").findViewById(R.id.post_button_comment).performClick();
        Intent intent = shadowOf(threadActivity).getNextStartedActivity();
        ActivityController<ThreadCommentActivity> controller = Robolectric.buildActivity(ThreadCommentActivity.class, intent).setup().visible();
        ThreadCommentActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.thread_comment_recycler_view);
        StandIns.waitFor(() -> list.getAdapter().getItemCount() == 12);
        list.smoothScrollToPosition(11);
        StandIns.waitFor(() -> list.getAdapter().getItemCount() == 14);

        EditText edit = activity.findViewById(R.id.et_comment);
        StandIns.waitFor(() -> edit.hasFocus());
        edit.setText("给楼层的草稿");
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(ThreadCommentActivity.class, intent).setup().visible();
        ThreadCommentActivity again = controller.get();
        EditText edit2 = again.findViewById(R.id.et_comment);
        StandIns.waitFor(() -> edit2.getText().toString().equals("给楼层的草稿"));
        comment(again, "alice \uFFFC : 点评1").performClick();
        assertEquals("", edit2.getText().toString());
        edit2.setText("回复alice");
        ((RecyclerView) again.findViewById(R.id.thread_comment_recycler_view)).getChildAt(0)
                .findViewById(R.id.post_button_comment).performClick();
        assertEquals("给楼层的草稿", edit2.getText().toString());

        again.findViewById(R.id.btn_comment).performClick();
        comment(again, "carol: 给楼层的草稿");
        comment(again, "alice \uFFFC : 点评1").performClick();
        assertEquals("回复alice", edit2.getText().toString());
        again.findViewById(R.id.btn_comment).performClick();
        comment(again, "carol 回复 alice \uFFFC : 回复alice");

        TextView like = ((RecyclerView) again.findViewById(R.id.thread_comment_recycler_view)).getChildAt(0)
                .findViewById(R.id.post_button_like);
        like.performClick();
        StandIns.waitFor(() -> ((TextView) ((RecyclerView) again.findViewById(R.id.thread_comment_recycler_view))
                .getChildAt(0).findViewById(R.id.post_button_like)).getText().toString().equals("1"));
    }
}
