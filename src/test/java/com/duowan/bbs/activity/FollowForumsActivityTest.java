package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FollowForumsActivityTest {

    private ForumServer forum;
    private ForumServer.Forum lol;
    private ForumServer.Forum hs;
    private ForumServer.User alice;
    private ForumServer.User bob;

    @Before
    public void setUp() {
        forum = StandIns.forum();
        ForumServer.Forum games = forum.addGroup("热门游戏");
        lol = forum.addForum(games, "英雄联盟");
        hs = forum.addForum(games, "炉石传说");
        alice = forum.addUser("alice", 1001, 2);
        bob = forum.addUser("bob", 1002, 1);
        forum.follow(alice, lol);
        forum.follow(alice, hs);
        forum.forumPart.setPrestige(alice, hs, 40);
        forum.follow(bob, lol);
        SignIn.as(forum, alice);
    }

    private FollowForumsActivity launch(ForumServer.User user) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowForumsActivity.class);
        intent.putExtra("com.duowan.bbs.UID", user.uid);
        return Robolectric.buildActivity(FollowForumsActivity.class, intent).setup().visible().get();
    }

    private static RecyclerView list(FollowForumsActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    /** Each row as its name, with * when signed today. */
    private static List<String> rows(FollowForumsActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            View row = list(activity).getChildAt(i);
            TextView name = row.findViewById(R.id.tv_forum_name);
            if (name != null) {
                rows.add(name.getText() + (row.findViewById(R.id.tv_forum_signed).getVisibility() == View.VISIBLE ? "*" : ""));
            }
        }
        return rows;
    }

    private static String title(FollowForumsActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void theOwnListOpensAForumUnfollowsOnALongPressAndMarksASignElsewhere() {
        FollowForumsActivity mine = launch(alice);
        StandIns.waitFor(() -> rows(mine).size() == 2);
        assertEquals("我关注的版块", title(mine));
        assertEquals("[炉石传说, 英雄联盟]", rows(mine).toString());

        list(mine).getChildAt(0).performClick();
        Intent opened = shadowOf(mine).getNextStartedActivity();
        assertEquals(AttentionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(hs.fid, opened.getIntExtra("com.duowan.bbs.FID", 0));
        AttentionActivity page = Robolectric.buildActivity(AttentionActivity.class, opened).setup().visible().get();
        StandIns.waitFor(() -> page.findViewById(R.id.attention_header_sign).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.attention_header_sign).performClick();
        StandIns.waitFor(() -> rows(mine).contains("炉石传说*"));

        list(mine).getChildAt(1).performLongClick();
        AttentionFragmentTest.tapInPopup("确定");
        StandIns.waitFor(() -> rows(mine).size() == 1);
        assertEquals("[炉石传说*]", rows(mine).toString());
    }

    @Test
    public void anotherUsersListShowsTheirForumsAndUnfollowsNothing() {
        FollowForumsActivity theirs = launch(bob);
        StandIns.waitFor(() -> rows(theirs).size() == 1);
        assertEquals("TA关注的版块", title(theirs));
        assertEquals("[英雄联盟]", rows(theirs).toString());
        list(theirs).getChildAt(0).performLongClick();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }
}
