package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.StandIns;
import com.duowan.bbs.config.AppConfig;
import com.duowan.bbs.login.LoginActivity;
import com.duowan.bbs.standin.ForumServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
        return fragment == null ? null : fragment.getView();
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

    private static Intent started(FragmentActivity activity, Class<?> screen) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the text in the popup shown last, where its row or cell takes taps. */
    static void tapInPopup(String text) {
        View found = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
        while (!found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        found.performClick();
    }

    private static void swipeRight(View view) {
        long now = SystemClock.uptimeMillis();
        for (float[] step : new float[][] {{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 60},
                {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 300}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now += 20, (int) step[0], step[1], 400, 0));
        }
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
        AttentionActivity again = open(lol);
        swipeRight(view(again));
        assertTrue(again.isFinishing());
    }

    @Test
    public void tabsShowTheDaysHotThreadsAndOpenVideosAndNews() {
        forum.forumPart.info(forum.addThread(lol, alice, "热帖")).replies = 3;
        forum.addThread(lol, alice, "冷帖");
        forum.forumPart.info(lol).videos.add(new String[] {"集锦", "http://bbs.duowan.com/video/1"});
        forum.forumPart.info(lol).news.add(new String[] {"版本更新", "http://bbs.duowan.com/news/2"});
        AttentionActivity page = open(lol);
        view(page).findViewById(R.id.attention_filter_hot).performClick();
        assertEquals("[热帖]", rows(page).toString());

        view(page).findViewById(R.id.attention_filter_videos).performClick();
        StandIns.waitFor(() -> rows(page).contains("集锦"));
        list(page).getChildAt(0).performClick();
        assertEquals("http://bbs.duowan.com/video/1", started(page, WebActivity.class).getStringExtra("url"));

        view(page).findViewById(R.id.attention_filter_news).performClick();
        StandIns.waitFor(() -> rows(page).contains("版本更新"));
        list(page).getChildAt(0).performClick();
        assertEquals("http://bbs.duowan.com/news/2", started(page, WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void theTitleSwitchesToAnotherFollowedForum() {
        forum.follow(alice, lol);
        forum.follow(alice, hs);
        forum.forumPart.setPrestige(alice, lol, 9);
        forum.addThread(hs, alice, "卡组推荐");
        SignIn.as(forum, alice);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().visible().get();
        StandIns.waitFor(() -> view(main) != null && list(main).getVisibility() == View.VISIBLE);
        assertEquals("英雄联盟", text(main, R.id.attention_toolbar_title));

        view(main).findViewById(R.id.attention_toolbar_title).performClick();
        tapInPopup("炉石传说");
        StandIns.waitFor(() -> rows(main).contains("卡组推荐"));
        assertEquals("炉石传说", text(main, R.id.attention_toolbar_title));
    }

    @Test
    public void filtersReloadTheFirstPageWithASubForumAContentOrAnOrder() {
        ForumServer.Forum server = forum.forumPart.addSubForum(lol, "大区", "艾欧尼亚");
        forum.addThread(server, alice, "组队");
        ForumServer.ForumThread old = forum.addThread(lol, alice, "老帖");
        forum.forumPart.info(old).lastpost = System.currentTimeMillis() / 1000 + 60;
        forum.forumPart.info(old).digest = true;
        forum.forumPart.info(lol).threadTypes.put(7, "攻略");
        forum.forumPart.info(forum.addThread(lol, alice, "出装")).typeid = 7;
        forum.forumPart.info(forum.addThread(lol, alice, "新帖")).recommend = true;
        AttentionActivity page = open(lol);
        assertEquals("[老帖, 新帖, 出装]", rows(page).toString());

        view(page).findViewById(R.id.attention_filter_more).performClick();
        tapInPopup("按发帖时间");
        StandIns.waitFor(() -> rows(page).toString().equals("[新帖, 出装, 老帖]"));
        view(page).findViewById(R.id.attention_filter_more).performClick();
        tapInPopup("精华");
        StandIns.waitFor(() -> rows(page).toString().equals("[老帖]"));
        view(page).findViewById(R.id.attention_filter_more).performClick();
        tapInPopup("推荐");
        StandIns.waitFor(() -> rows(page).toString().equals("[新帖]"));
        view(page).findViewById(R.id.attention_filter_more).performClick();
        tapInPopup("攻略");
        StandIns.waitFor(() -> rows(page).toString().equals("[出装]"));
        view(page).findViewById(R.id.attention_filter_more).performClick();
        tapInPopup("全部");
        view(page).findViewById(R.id.attention_filter_more).performClick();
        tapInPopup("按回复时间");
        StandIns.waitFor(() -> rows(page).toString().equals("[老帖, 新帖, 出装]"));

        view(page).findViewById(R.id.attention_filter_sub_forum).performClick();
        tapInPopup("艾欧尼亚");
        StandIns.waitFor(() -> rows(page).toString().equals("[组队]"));
    }

    @Test
    public void aGuestLogsInToFollowThenSignsOnceADayAndOpensTheCalendar() {
        AttentionActivity page = open(lol);
        view(page).findViewById(R.id.attention_header_attention).performClick();
        StandIns.waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());

        SignIn.as(forum, alice);
        view(page).findViewById(R.id.attention_header_attention).performClick();
        StandIns.waitFor(() -> view(page).findViewById(R.id.attention_header_level).getVisibility() == View.VISIBLE);
        assertEquals("Lv1", text(page, R.id.attention_header_level_text));

        view(page).findViewById(R.id.attention_header_sign).performClick();
        StandIns.waitFor(() -> text(page, R.id.attention_header_sign_text).equals("已签到"));
        ProgressBar bar = view(page).findViewById(R.id.attention_header_level_progress_bar);
        StandIns.waitFor(() -> bar.getProgress() == 50);

        // a second sign the same day, here after one made on another device, is refused
        forum.follow(alice, hs);
        AttentionActivity other = open(hs);
        synchronized (forum) {
            forum.forumPart.answer("forumsign", Collections.singletonMap("fid", String.valueOf(hs.fid)), alice);
        }
        view(other).findViewById(R.id.attention_header_sign).performClick();
        StandIns.waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("签到", text(other, R.id.attention_header_sign_text));

        view(page).findViewById(R.id.attention_header_calendar).performClick();
        assertEquals(AppConfig.SIGN_CALENDAR_URL, started(page, WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void opensAThreadSearchComposeAndTheOwnUserCentre() {
        ForumServer.ForumThread thread = forum.addThread(lol, alice, "新英雄");
        forum.forumPart.info(lol).threadTypes.put(7, "攻略");
        AttentionActivity page = open(lol);
        list(page).getChildAt(0).performClick();
        assertEquals(thread.tid, started(page, ThreadActivity.class).getIntExtra("com.duowan.bbs.TID", 0));
        view(page).findViewById(R.id.attention_toolbar_search).performClick();
        started(page, SearchActivity.class);
        view(page).findViewById(R.id.attention_compose).performClick();
        Intent compose = started(page, ComposeThreadActivity.class);
        assertEquals(lol.fid, compose.getIntExtra(ComposeThreadFragment.EXTRA_FID, 0));
        assertEquals("[攻略]", Arrays.toString(compose.getStringArrayExtra(ComposeThreadFragment.EXTRA_TYPES_VALUES)));
        view(page).findViewById(R.id.attention_user_avatar).performClick();
        assertEquals(0, started(page, UserCenterActivity.class).getIntExtra("com.duowan.bbs.UID", -1));
    }

    /** The names on the recommended forums' bubbles, once all are bound. */
    private static List<String> bubbles(MainActivity main) {
        ViewGroup forums = main.getSupportFragmentManager().findFragmentByTag("recommendForumFragment")
                .getView().findViewById(R.id.fl_forums);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < forums.getChildCount(); i++) {
            names.add(((TextView) forums.getChildAt(i).findViewById(R.id.tv_forum_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void withNoFollowedForumTabZeroRecommendsForumsInBatchesAndFollowsThePicked() {
        ForumServer.Forum group = forum.addGroup("更多游戏");
        for (int i = 3; i <= 10; i++) {
            forum.addForum(group, "游戏" + i);
        }
        SignIn.as(forum, alice);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().visible().get();
        StandIns.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("recommendForumFragment") != null
                && bubbles(main).size() == 8 && !bubbles(main).contains(""));
        assertEquals("[英雄联盟, 炉石传说, 游戏3, 游戏4, 游戏5, 游戏6, 游戏7, 游戏8]", bubbles(main).toString());

        View data = main.getSupportFragmentManager().findFragmentByTag("recommendForumFragment").getView();
        data.findViewById(R.id.btn_recommend).performClick();
        StandIns.waitFor(() -> bubbles(main).get(0).equals("游戏9") && bubbles(main).get(7).equals("游戏6"));

        ViewGroup forums = data.findViewById(R.id.fl_forums);
        forums.getChildAt(1).performClick();
        data.findViewById(R.id.btn_follow).performClick();
        StandIns.waitFor(() -> view(main) != null && list(main).getVisibility() == View.VISIBLE);
        assertEquals("游戏10", text(main, R.id.attention_toolbar_title));
    }
}
