package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class AttentionFragmentTest {

    private ForumServer forum;
    private ForumServer.Forum lol;
    private ForumServer.Forum hs;
    private ForumServer.User alice;

    @Before
    public void setUp() {
        forum = StandIns.forum();
        ForumServer.Forum games = forum.addGroup("热门游戏");
        lol = forum.addForum(games, "英雄联盟");
        hs = forum.addForum(games, "炉石传说");
        alice = forum.addUser("alice", 1001, 2);
    }

    private AttentionActivity open(ForumServer.Forum shown) {
        AttentionActivity activity = Robolectric.buildActivity(AttentionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AttentionActivity.class)
                        .putExtra("com.duowan.bbs.FID", shown.fid)).setup().visible().get();
        StandIns.waitFor(() -> list(activity).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static View view(FragmentActivity activity) {
        Fragment fragment = activity instanceof MainActivity
                ? activity.getSupportFragmentManager().findFragmentByTag("attentionFragment")
                : activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return fragment.getView();
    }

    private static RecyclerView list(FragmentActivity activity) {
        return view(activity).findViewById(R.id.attention_recycler_view);
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) view(activity).findViewById(id)).getText().toString();
    }

    /** The subjects or titles of the rows shown, after laying the list out. */
    private static List<String> rows(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[] {R.id.attention_thread_subject, R.id.attention_hot_thread_subject,
                    R.id.attention_video_title, R.id.attention_news_title}) {
                TextView text = list.getChildAt(i).findViewById(id);
                if (text != null) {
                    rows.add(text.getText().toString());
                }
            }
        }
        return rows;
    }

    private static void pullToRefresh(FragmentActivity activity) throws ReflectiveOperationException {
        SwipeRefreshLayout refresh = view(activity).findViewById(R.id.attention_container);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    private static void startedIs(FragmentActivity activity, Class<?> screen) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void followedHomeShowsTheForumWithTheMostPrestigeAndItsHeader() {
        forum.follow(alice, lol);
        forum.follow(alice, hs);
        forum.forumPart.setPrestige(alice, hs, 40);
        forum.addThread(hs, alice, "卡组推荐");
        forum.addThread(lol, alice, "新英雄");
        SignIn.as(forum, alice);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().visible().get();
        StandIns.waitFor(() -> view(main) != null && list(main).getVisibility() == View.VISIBLE);
        assertEquals("炉石传说", text(main, R.id.attention_toolbar_title));
        assertEquals("[卡组推荐]", rows(main).toString());
        assertEquals("1", text(main, R.id.attention_header_attention_count));
        assertEquals("1", text(main, R.id.attention_header_post_count));
        assertEquals("Lv3", text(main, R.id.attention_header_level_text));
    }

    @Test
    public void aForumPagePagesWithoutRepeatsRefreshesAndGoesBack() throws Exception {
        for (int i = 1; i <= 25; i++) {
            forum.addThread(lol, alice, "帖子" + i);
        }
        AttentionActivity page = open(lol);
        assertEquals("英雄联盟", text(page, R.id.attention_toolbar_title));
        assertEquals(20, rows(page).size());
        assertEquals("帖子25", rows(page).get(0));

        forum.addThread(lol, alice, "新帖");
        list(page).smoothScrollToPosition(20);
        StandIns.waitFor(() -> rows(page).size() == 25);
        assertEquals("帖子1", rows(page).get(24));

        pullToRefresh(page);
        StandIns.waitFor(() -> rows(page).get(0).equals("新帖"));
        assertEquals(20, rows(page).size());

        view(page).findViewById(R.id.attention_toolbar_back).performClick();
        assertTrue(page.isFinishing());
    }
}
