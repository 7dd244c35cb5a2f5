/*
 * Tests the forum page, both as AttentionActivity and as the part of MainActivity shown once the
 * signed-in user follows forums. Each test runs against a ForumServer that setUp seeds with one
 * group holding the forums LoL and HS and the user alice. Helpers read what is on screen: rows
 * joins the visible subject and title texts of the list's rows, and column idles the main looper
 * first. Waits go through StandIns.waitFor until the server's answers show. The tests cover
 * choosing the forum that heads the home screen, paging and refresh, the screens that each control
 * opens, filters, following and daily signing, batched recommendations, and the followed-forums
 * list.
 */
package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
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
import com.duowan.bbs.standin.ForumPart;
import com.duowan.bbs.standin.ForumServer.Forum;
import com.duowan.bbs.standin.ForumServer.ForumThread;
import com.duowan.bbs.standin.ForumServer.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The screen is 3000 dp tall so that a whole page of 20 rows is laid out at once; column reads
 * only the row views that exist, so a shorter screen would count fewer rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class AttentionFragmentTest {

    private ForumServer forum;
    private ForumPart part;
    private Forum lol, hs;
    private User alice;

    @Before
    public void setUp() {
        forum = StandIns.forum();
        part = forum.forumPart;
        Forum games = forum.addGroup("G");
        lol = forum.addForum(games, "LoL");
        hs = forum.addForum(games, "HS");
        alice = forum.addUser("alice", 1001, 2);
    }

    /**
     * Waits until the list is found and visible, which is taken here as the sign that the page has
     * shown its first answer; waitFor fails after ten seconds.
     */
    private static <T extends FragmentActivity> T shown(T activity) {
        StandIns.waitFor(() -> list(activity) != null && list(activity).getVisibility() == View.VISIBLE);
        return activity;
    }

    private AttentionActivity open(Forum shown) {
        return shown(Robolectric.buildActivity(AttentionActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                AttentionActivity.class).putExtra("com.duowan.bbs.FID", shown.fid)).setup().visible().get());
    }

    /**
     * Signs alice in before MainActivity is built, so the home screen opens as her; it does not
     * wait, so callers wrap it in shown or wait for what they need.
     */
    private MainActivity home() {
        SignIn.as(forum, alice);
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().visible().get();
    }

    private static RecyclerView list(FragmentActivity activity) {
        return activity.findViewById(R.id.attention_recycler_view);
    }

    private static void click(FragmentActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown texts of the id in each row of the list. */
    private static List<String> column(View list, int... ids) {
        // Idling runs pending main-thread work, such as adapter updates and layout, so the
        // children read below match the latest data.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        // A null list gives an empty result. Each row contributes one text for each given id with
        // a visible view, in id order, so one list can mix thread subjects, video titles and news
        // titles.
        for (int i = 0; list != null && i < ((ViewGroup) list).getChildCount(); i++) {
            for (int id : ids) {
                TextView text = ((ViewGroup) list).getChildAt(i).findViewById(id);
                if (text != null && text.getVisibility() == View.VISIBLE) {
                    texts.add(text.getText().toString());
                }
            }
        }
        return texts;
    }

    private static List<String> rows(FragmentActivity activity) {
        return column(list(activity), R.id.attention_thread_subject, R.id.attention_hot_thread_subject,
                R.id.attention_video_title, R.id.attention_news_title);
    }

    private static Intent started(FragmentActivity activity, Class<?> screen) {
        // Takes the next started intent off the shadow's queue, so each call consumes one, and
        // later calls see the ones after it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Taps the text in the popup shown last. */
    private static void tapInPopup(String text) {
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, ignoring case.
        // The first match is taken, and its parents are climbed until one has a click listener,
        // since the clickable view may be the row around the text.
        ArrayList<View> found = new ArrayList<>();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @Test
    public void followedHomeShowsTheTopPrestigeForumAndSwitches() {
        // Both forums are followed, but only HS is given prestige 40, so it heads the home screen;
        // the header then shows the values the server gives for HS, where "deck" is the only
        // thread.
        forum.follow(alice, lol);
        forum.follow(alice, hs);
        part.setPrestige(alice, hs, 40);
        forum.addThread(hs, alice, "deck");
        forum.addThread(lol, alice, "hero");
        MainActivity main = shown(home());
        assertEquals("HS", text(main, R.id.attention_toolbar_title));
        assertEquals("[deck]", rows(main).toString());
        assertEquals("1", text(main, R.id.attention_header_attention_count));
        assertEquals("1", text(main, R.id.attention_header_post_count));
        assertEquals("Lv3", text(main, R.id.attention_header_level_text));

        // Tapping the title opens a popup of the followed forums; choosing LoL reloads the rows
        // and the title.
        click(main, R.id.attention_toolbar_title);
        tapInPopup("LoL");
        StandIns.waitFor(() -> rows(main).contains("hero"));
        assertEquals("LoL", text(main, R.id.attention_toolbar_title));
    }

    @Test
    public void aForumPagePagesRefreshesAndGoesBack() throws Exception {
        // With 25 threads, the first page holds 20 rows, newest first from t25; scrolling to
        // position 20 loads the rest, ending with t1 as row 25.
        for (int i = 1; i <= 25; i++) {
            forum.addThread(lol, alice, "t" + i);
        }
        AttentionActivity page = open(lol);
        assertEquals(20, rows(page).size());
        assertEquals("t25", rows(page).get(0));

        forum.addThread(lol, alice, "new");
        list(page).smoothScrollToPosition(20);
        StandIns.waitFor(() -> rows(page).size() == 25);
        assertEquals("t1", rows(page).get(24));

        // A pull reloads page one rather than appending, so "new" heads the list and the count
        // drops back to 20.
        StandIns.pull(page.findViewById(R.id.attention_container));
        StandIns.waitFor(() -> rows(page).get(0).equals("new"));
        assertEquals(20, rows(page).size());

        click(page, R.id.attention_toolbar_back);
        assertTrue(page.isFinishing());
        AttentionActivity again = open(lol);
        View root = (View) again.findViewById(R.id.attention_container).getParent();
        // A left-to-right drag across the page's root: down at x 5, moves at 105 and 205, up at
        // 305, all at y 400 and 20 ms apart, 300 px in all, which finishes the activity.
        int[] swipe = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < swipe.length; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, swipe[i], 5 + i * 100, 400, 0));
        }
        assertTrue(again.isFinishing());
    }

    @Test
    public void opensThreadSearchComposeUserCentreHotVideosNews() throws Exception {
        // The thread "cold" is added after the seeded "hot", so "cold" is the first row, and
        // tapping that row opens ThreadActivity with cold's tid.
        forum.threadPart.seed(forum.addThread(lol, alice, "hot"), 3, alice);
        ForumThread cold = forum.addThread(lol, alice, "cold");
        part.info(lol).videos.add(new String[] {"clip", "v1"});
        part.info(lol).news.add(new String[] {"patch", "n2"});
        // Thread type 7, "guide", is passed on to the compose screen as the first of its type
        // values.
        part.info(lol).threadTypes.put(7, "guide");
        AttentionActivity page = open(lol);
        list(page).getChildAt(0).performClick();
        assertEquals(cold.tid, started(page, ThreadActivity.class).getIntExtra("com.duowan.bbs.TID", 0));
        click(page, R.id.attention_toolbar_search);
        started(page, SearchActivity.class);
        click(page, R.id.attention_compose);
        Intent compose = started(page, ComposeThreadActivity.class);
        assertEquals(lol.fid, compose.getIntExtra(ComposeThreadFragment.EXTRA_FID, 0));
        assertEquals("guide", compose.getStringArrayExtra(ComposeThreadFragment.EXTRA_TYPES_VALUES)[0]);
        click(page, R.id.attention_user_avatar);
        // No one is signed in here, so the avatar opens the user centre with UID 0.
        assertEquals(0, started(page, UserCenterActivity.class).getIntExtra("com.duowan.bbs.UID", -1));

        click(page, R.id.attention_filter_hot);
        // Asserted without a wait, unlike the videos and news filters below, which wait for the
        // server's answer.
        assertEquals("[hot]", rows(page).toString());

        click(page, R.id.attention_filter_videos);
        StandIns.waitFor(() -> rows(page).contains("clip"));
        // Each video or news entry is a title and a url; tapping its row opens WebActivity with
        // that url.
        list(page).getChildAt(0).performClick();
        assertEquals("v1", started(page, WebActivity.class).getStringExtra("url"));

        click(page, R.id.attention_filter_news);
        StandIns.waitFor(() -> rows(page).contains("patch"));
        list(page).getChildAt(0).performClick();
        assertEquals("n2", started(page, WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void embeddedHeadsTheForumWithTheUserAndTheUserCentreOffersMessagesAndBack() {
        // The "embedded" flag is set in the app's meta-data before the page opens. With it, the
        // page heads the forum with the signed-in user's name, and the user centre shows back and
        // messages but hides sign, settings and change-user. Those five views are read in id order
        // as "11000".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                "com.duowan.bbs").applicationInfo.metaData.putBoolean("embedded", true);
        SignIn.as(forum, alice);
        AttentionActivity page = open(lol);
        assertEquals(View.VISIBLE, page.findViewById(R.id.attention_user_info).getVisibility());
        assertEquals("alice", text(page, R.id.attention_username));
        click(page, R.id.attention_user_avatar);
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class,
                started(page, UserCenterActivity.class)).setup().visible().get();
        StandIns.waitFor(() -> text(centre, R.id.tv_nickname).equals("alice"));
        String shown = "";
        for (int id : new int[] {R.id.iv_back, R.id.rl_my_messages, R.id.rl_my_sign, R.id.rl_setting, R.id.rl_change_user}) {
            shown += centre.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0";
        }
        assertEquals("11000", shown);
    }

    private void filter(AttentionActivity page, String tag, String rows) {
        // Opens the extra-filters popup, taps the tag, and waits until the rows read exactly as
        // given.
        click(page, R.id.attention_filter_more);
        tapInPopup(tag);
        StandIns.waitFor(() -> rows(page).toString().equals(rows));
    }

    @Test
    public void filtersReloadPageOne() {
        // "team" belongs to the sub-forum Ionia, so it is not among LoL's own rows until that
        // sub-forum is chosen.
        Forum server = part.addSubForum(lol, "S", "Ionia");
        forum.addThread(server, alice, "team");
        ForumThread old = forum.addThread(lol, alice, "old");
        // Setting "old"'s last reply a minute ahead puts it first in reply-time order, the
        // default: [old, new, build]. In post-time order the newest thread comes first: [new,
        // build, old].
        part.info(old).lastpost = System.currentTimeMillis() / 1000 + 60;
        part.info(old).digest = true;
        part.info(lol).threadTypes.put(7, "guide");
        part.info(forum.addThread(lol, alice, "build")).typeid = 7;
        part.info(forum.addThread(lol, alice, "new")).recommend = true;
        AttentionActivity page = open(lol);
        assertEquals("[old, new, build]", rows(page).toString());

        // Each filter reloads page one with only the matching threads: digest gives old, recommend
        // gives new, and type 7 gives build. "全部" brings back all threads in the post-time order
        // still chosen.
        filter(page, "按发帖时间", "[new, build, old]");
        filter(page, "精华", "[old]");
        filter(page, "推荐", "[new]");
        filter(page, "guide", "[build]");
        filter(page, "全部", "[new, build, old]");
        filter(page, "按回复时间", "[old, new, build]");
        click(page, R.id.attention_filter_sub_forum);
        tapInPopup("Ionia");
        StandIns.waitFor(() -> rows(page).toString().equals("[team]"));
    }

    @Test
    public void followSignOnceADayAndCalendar() {
        AttentionActivity page = open(lol);
        // Without a sign-in, following opens LoginActivity for a result instead of following.
        click(page, R.id.attention_header_attention);
        StandIns.waitFor(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());

        SignIn.as(forum, alice);
        click(page, R.id.attention_header_attention);
        // Once signed in, following shows the level block at Lv1; signing then sets the sign text
        // and moves the progress bar to 50.
        StandIns.waitFor(() -> page.findViewById(R.id.attention_header_level).getVisibility() == View.VISIBLE);
        assertEquals("Lv1", text(page, R.id.attention_header_level_text));

        click(page, R.id.attention_header_sign);
        StandIns.waitFor(() -> text(page, R.id.attention_header_sign_text).equals("已签到"));
        ProgressBar bar = page.findViewById(R.id.attention_header_level_progress_bar);
        StandIns.waitFor(() -> bar.getProgress() == 50);

        // a second sign the same day, here after one made on another device, is refused
        forum.follow(alice, hs);
        AttentionActivity other = open(hs);
        synchronized (forum) {
            // The server records alice's sign in HS directly, under the server object's lock, so
            // the app's own sign that follows is its second one that day.
            part.answer("forumsign", Collections.singletonMap("fid", String.valueOf(hs.fid)), alice);
        }
        click(other, R.id.attention_header_sign);
        StandIns.waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        // The refused sign leaves the button's text unchanged and shows the server's message as a
        // toast.
        assertEquals("签到", text(other, R.id.attention_header_sign_text));

        click(page, R.id.attention_header_calendar);
        assertEquals(AppConfig.SIGN_CALENDAR_URL, started(page, WebActivity.class).getStringExtra("url"));
    }

    private static List<String> bubbles(MainActivity main) {
        // The names in the recommended-forum bubbles.
        return column(main.findViewById(R.id.fl_forums), R.id.tv_forum_name);
    }

    @Test
    public void noFollowedForumRecommendsInBatches() {
        // Adding g3 to g10 gives ten forums with LoL and HS. The first batch of 8 is LoL to g8;
        // the next batch starts at g9 and wraps: g9, g10, LoL, HS, g3, g4, g5, g6. Bubble 1 of
        // that batch, g10, is then followed and heads the home screen.
        Forum group = forum.addGroup("More");
        for (int i = 3; i <= 10; i++) {
            forum.addForum(group, "g" + i);
        }
        MainActivity main = home();
        // The wait also requires that no name is empty, so it does not end on bubbles that are
        // laid out before their names are set.
        StandIns.waitFor(() -> bubbles(main).size() == 8 && !bubbles(main).contains(""));
        assertEquals("[LoL, HS, g3, g4, g5, g6, g7, g8]", bubbles(main).toString());

        main.findViewById(R.id.btn_recommend).performClick();
        StandIns.waitFor(() -> bubbles(main).get(0).equals("g9") && bubbles(main).get(7).equals("g6"));
        ((ViewGroup) main.findViewById(R.id.fl_forums)).getChildAt(1).performClick();
        main.findViewById(R.id.btn_follow).performClick();
        assertEquals("g10", text(shown(main), R.id.attention_toolbar_title));
    }

    /** The followed forums list's rows: names and signed marks. */
    private static String followed(FollowForumsActivity activity) {
        // Names and signed marks come from the same rows, so a signed forum shows as its name
        // followed by "已签到".
        return column(activity.findViewById(R.id.recycler_view), R.id.tv_forum_name, R.id.tv_forum_signed).toString();
    }

    private static FollowForumsActivity followedBy(User user, String rows) {
        // Opens the followed list for the given uid and waits until its rows read exactly as
        // given.
        FollowForumsActivity activity = Robolectric.buildActivity(FollowForumsActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), FollowForumsActivity.class).putExtra("com.duowan.bbs.UID",
                user.uid)).setup().visible().get();
        StandIns.waitFor(() -> followed(activity).equals(rows));
        return activity;
    }

    @Test
    public void followedForumsLists() throws InterruptedException {
        User bob = forum.addUser("bob", 1002, 1);
        forum.follow(bob, lol);
        forum.follow(alice, lol);
        forum.follow(alice, hs);
        // HS's prestige of 40 puts it first in alice's list, and the title differs between her own
        // list and someone else's.
        part.setPrestige(alice, hs, 40);
        SignIn.as(forum, alice);
        FollowForumsActivity theirs = followedBy(bob, "[LoL]");
        assertEquals("TA关注的版块", text(theirs, R.id.tv_title));

        FollowForumsActivity mine = followedBy(alice, "[HS, LoL]");
        assertEquals("我关注的版块", text(mine, R.id.tv_title));
        RecyclerView list = mine.findViewById(R.id.recycler_view);
        list.getChildAt(0).performClick();
        AttentionActivity page = shown(Robolectric.buildActivity(AttentionActivity.class,
                started(mine, AttentionActivity.class)).setup().visible().get());
        assertEquals("HS", text(page, R.id.attention_toolbar_title));
        click(page, R.id.attention_header_sign);
        // Alice's open list shows the sign made on the forum page without being reopened.
        StandIns.waitFor(() -> followed(mine).equals("[HS, 已签到, LoL]"));

        // Bob's list keeps LoL, tapped there, when alice unfollows it in her own list.
        RecyclerView bobs = theirs.findViewById(R.id.recycler_view);
        bobs.getChildAt(0).performClick();
        // A long press offers unfollowing, and "确定" confirms it for LoL in alice's list.
        list.getChildAt(1).performLongClick();
        tapInPopup("确定");
        // Task by task, so that bob's list is seen before any reload of it comes back.
        for (long end = System.currentTimeMillis() + 10000; list.getAdapter().getItemCount() != 2
                && System.currentTimeMillis() < end; Thread.sleep(5)) {
            // runOneTask advances a single queued main-thread task, unlike idle, which would run
            // everything pending.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Checked right after the loop, before the final wait lets later tasks run.
        assertEquals(2, bobs.getAdapter().getItemCount());
        StandIns.waitFor(() -> followed(mine).equals("[HS, 已签到]"));
    }
}
