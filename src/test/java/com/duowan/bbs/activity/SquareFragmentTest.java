/*
 * Robolectric tests of MainActivity's square tab against a ForumServer from StandIns.forum().
 * setUp builds three groups (one of them with no forum), and openSquare starts MainActivity and
 * switches to the tab. groups() and state() read the list and the LoadDataStateView back as
 * strings and numbers for the asserts. The first test checks grouping, the follow star and that a
 * tap opens AttentionActivity. The second goes from a failed load, through retry, to a
 * pull-to-refresh.
 */
package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.StandIns;
import com.duowan.bbs.standin.ForumServer;
import com.duowan.bbs.widget.LoadDataStateView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SquareFragmentTest {

    private ForumServer forum;
    /**
     * Kept so a test can have a user follow it and can compare its fid with the extra of the
     * screen a tile opens.
     */
    private ForumServer.Forum lol;

    @Before
    public void setUp() {
        forum = StandIns.forum();
        ForumServer.Forum games = forum.addGroup("热门游戏");
        lol = forum.addForum(games, "英雄联盟");
        forum.addForum(games, "炉石传说");
        // This group gets no forum, and the first test's expected list leaves it out, so a group
        // without forums is expected not to be shown.
        forum.addGroup("空分组");
        forum.addForum(forum.addGroup("手机游戏"), "王者荣耀");
    }

    private MainActivity openSquare() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().visible().get();
        main.findViewById(R.id.main_tab_square).performClick();
        // Idling the main looper runs the fragment transaction and any posted work before a test
        // looks the fragment up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static View squareView(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("squareFragment").getView();
    }

    /** Each shown group as "name: forum, forum*" where * marks a followed forum. */
    private static List<String> groups(MainActivity main) {
        RecyclerView list = squareView(main).findViewById(R.id.square_recycler_view);
        List<String> groups = new ArrayList<>();
        // Only children attached to the RecyclerView are read, not every adapter item, so a group
        // must be laid out to count.
        for (int i = 0; i < list.getChildCount(); i++) {
            View group = list.getChildAt(i);
            StringBuilder text = new StringBuilder(((TextView) group.findViewById(R.id.square_group_name)).getText() + ":");
            // Only the first child of square_group_forums is read as a row of tiles, so forums
            // beyond that first row would be missing from the string.
            ViewGroup row = (ViewGroup) ((ViewGroup) group.findViewById(R.id.square_group_forums)).getChildAt(0);
            for (int j = 0; j < row.getChildCount(); j++) {
                View tile = row.getChildAt(j);
                text.append(' ').append(((TextView) tile.findViewById(R.id.square_item_name)).getText());
                // A star is appended when the tile's attended marker is visible; for example
                // "热门游戏:" plus " 英雄联盟*" and " 炉石传说" gives "热门游戏: 英雄联盟* 炉石传说".
                if (tile.findViewById(R.id.square_item_attended).getVisibility() == View.VISIBLE) {
                    text.append('*');
                }
            }
            groups.add(text.toString());
        }
        return groups;
    }

    private static int state(MainActivity main) {
        // The tests expect 4 after the failed first load and 2 once the retry has loaded.
        return ((LoadDataStateView) squareView(main).findViewById(R.id.load_data_state_view)).getLoadDataState();
    }

    @Test
    public void showsForumsUnderTheirGroupsWithTheFollowedOnesMarkedAndOpensAForum() {
        ForumServer.User alice = forum.addUser("alice", 1001, 2);
        // alice follows only this forum, so only its tile should carry the star.
        forum.follow(alice, lol);
        SignIn.as(forum, alice);
        MainActivity main = openSquare();
        // Waits for the load to land before comparing the whole list, which also shows the empty
        // group left out.
        StandIns.waitFor(() -> groups(main).contains("热门游戏: 英雄联盟* 炉石传说"));
        assertEquals("[热门游戏: 英雄联盟* 炉石传说, 手机游戏: 王者荣耀]", groups(main).toString());

        RecyclerView list = squareView(main).findViewById(R.id.square_recycler_view);
        ((ViewGroup) ((ViewGroup) list.getChildAt(0).findViewById(R.id.square_group_forums)).getChildAt(0))
                .getChildAt(0).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(AttentionActivity.class.getName(), opened.getComponent().getClassName());
        // A missing extra reads as the default 0 and fails the assert.
        assertEquals(lol.fid, opened.getIntExtra("com.duowan.bbs.FID", 0));
    }

    @Test
    public void aServerErrorShowsRetryAndRetryAndPullToRefreshLoad() throws Exception {
        // Arms a failure for the forumindex request, so the load openSquare starts fails and the
        // test can expect the retry to succeed.
        forum.failNext("forumindex");
        MainActivity main = openSquare();
        StandIns.waitFor(() -> state(main) == 4);

        squareView(main).findViewById(R.id.load_data_error).performClick();
        StandIns.waitFor(() -> state(main) == 2);
        // Two groups, because the group with no forum is still left out.
        assertEquals(2, groups(main).size());

        // Added after the first load, so it shows only if the pull below fetches again.
        forum.addForum(forum.addGroup("单机游戏"), "上古卷轴");
        SwipeRefreshLayout refresh = squareView(main).findViewById(R.id.square_refresh_layout);
        StandIns.pull(refresh);
        StandIns.waitFor(() -> groups(main).size() == 3);
        // The new group is expected last, at index 2.
        assertEquals("单机游戏: 上古卷轴", groups(main).get(2));
        // The spinner must be stopped once the refreshed data is shown.
        assertEquals(false, refresh.isRefreshing());
    }
}
