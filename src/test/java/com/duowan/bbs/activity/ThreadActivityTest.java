package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.StandIns;
import com.duowan.bbs.standin.ForumServer;
import com.duowan.bbs.standin.ThreadPart;
import com.duowan.bbs.util.bbcode.BBCodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ThreadActivityTest {

    private ForumServer forum;
    private ForumServer.User alice;
    private ForumServer.User bob;
    private ForumServer.ForumThread thread;
    private List<ThreadPart.Post> seeded;

    @Before
    public void setUp() throws Exception {
        forum = StandIns.forum();
        alice = forum.addUser("alice", 1001, 2);
        bob = forum.addUser("bob", 1002, 1);
        thread = forum.addThread(forum.addForum(forum.addGroup("热门游戏"), "英雄联盟"), alice, "新版本");
        seeded = forum.threadPart.seed(thread, picture(), 14, alice, bob);
    }

    static byte[] picture() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private ThreadActivity open(int pid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThreadActivity.class)
                .putExtra("com.duowan.bbs.TID", thread.tid).putExtra("com.duowan.bbs.PID", pid);
        return Robolectric.buildActivity(ThreadActivity.class, intent).setup().visible().get();
    }

    /** The texts of the posts on screen. */
    static List<String> posts(ThreadActivity activity) {
        RecyclerView list = activity.findViewById(R.id.thread_recycler_view);
        List<String> posts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View content = list.getChildAt(i).findViewById(R.id.post_content);
            if (content != null) {
                posts.add(((BBCodeView) content).getText().toString().trim());
            }
        }
        return posts;
    }

    static RecyclerView list(ThreadActivity activity) {
        return activity.findViewById(R.id.thread_recycler_view);
    }

    static String pageButton(ThreadActivity activity) {
        return ((TextView) activity.findViewById(R.id.comment_view_page)).getText().toString();
    }

    @Test
    public void readsPagesRefreshesAndOpensAtAPost() throws Exception {
        ThreadActivity activity = open(0);
        StandIns.waitFor(() -> !posts(activity).isEmpty());
        assertEquals("[新版本\uFFFC, 回复1]", posts(activity).toString());
        assertEquals("1/2", pageButton(activity));
        assertEquals(12, list(activity).getAdapter().getItemCount());

        list(activity).smoothScrollToPosition(11);
        StandIns.waitFor(() -> list(activity).getAdapter().getItemCount() == 17);
        list(activity).scrollToPosition(15);
        StandIns.waitFor(() -> posts(activity).contains("回复14"));

        seeded.get(1).message = "改过的回复";
        list(activity).scrollToPosition(0);
        SwipeRefreshLayout refresh = activity.findViewById(R.id.thread_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        StandIns.waitFor(() -> posts(activity).contains("改过的回复"));

        ThreadActivity atPost = open(seeded.get(13).pid);
        StandIns.waitFor(() -> posts(atPost).contains("回复13"));
        assertEquals("2/2", pageButton(atPost));
    }
}
