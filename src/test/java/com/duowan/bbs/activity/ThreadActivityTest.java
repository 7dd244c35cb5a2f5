/*
 * Robolectric tests of the thread screen and the screens it opens, run against a ForumServer whose
 * thread gets 14 seeded replies in setUp. start() pushes each ActivityController on a stack, and
 * leave() and leaveAll() destroy them newest first. The row helpers find a post by its shown text,
 * which lets the tests work by content rather than position. The tests cover paging and refresh,
 * author-only and reversed order, page jumps, share and copy, favourites, likes and reports,
 * replies with pictures and mentions, comment drafts, the mention notices and the picture gallery.
 * ShadowActivity records started intents, and results are fed back with answer().
 */
package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.duowan.bbs.R.id.*;
import static com.duowan.bbs.StandIns.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.StandIns;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.config.AppConfig;
import com.duowan.bbs.login.LoginActivity;
import com.duowan.bbs.standin.ForumServer;
import com.duowan.bbs.standin.ThreadPart;
import com.duowan.bbs.util.bbcode.BBCodeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThreadActivityTest {

    private ForumServer forum;
    private ForumServer.User alice;
    private ForumServer.User bob;
    private ForumServer.Forum lol;
    private ForumServer.ForumThread thread;
    /**
     * The returned list holds the opening post at index 0 and reply n at index n; seeded.get(1) is
     * the post shown as "reply1".
     */
    private List<ThreadPart.Post> seeded;
    /**
     * Controllers in start order; leave() always pops the newest, like backing out of a screen.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        forum = StandIns.forum();
        alice = forum.addUser("alice", 1001, 2);
        bob = forum.addUser("bob", 1002, 1);
        lol = forum.addForum(forum.addGroup("Games"), "LoL");
        thread = forum.addThread(lol, alice, "Patch");
        seeded = forum.threadPart.seed(thread, 14, alice, bob);
    }

    /** Screens left open would answer the next test's events. */
    @After
    public void leaveAll() {
        while (!screens.isEmpty()) {
            leave();
        }
    }

    private void leave() {
        // Pause, stop and destroy run in lifecycle order so the screen unregisters as it would
        // when closed.
        screens.remove(screens.size() - 1).pause().stop().destroy();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        screens.add(Robolectric.buildActivity(type, intent).setup().visible());
        // Returns the activity of the controller just added.
        return type.cast(screens.get(screens.size() - 1).get());
    }

    /**
     * A pid of 0 opens at the start of the thread. The wait for a first post means callers get a
     * screen whose first page has loaded.
     */
    private ThreadActivity open(ForumServer.ForumThread thread, int pid) {
        var activity = start(ThreadActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ThreadActivity.class).putExtra("com.duowan.bbs.TID", thread.tid).putExtra("com.duowan.bbs.PID", pid));
        waitFor(() -> !posts(activity).isEmpty());
        return activity;
    }

    private static List<String> rows(Activity activity, int list, int text) {
        RecyclerView rows = activity.findViewById(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView view = rows.getChildAt(i).findViewById(text);
            // Rows without the text view give "" instead of being skipped, so an index in this
            // list is also the child index that row() needs.
            texts.add(view == null ? "" : view.getText().toString().trim());
        }
        return texts;
    }

    static List<String> posts(Activity activity) {
        return rows(activity, thread_recycler_view, post_content);
    }

    private static View row(Activity activity, int list, int text, String shown) {
        waitFor(() -> rows(activity, list, text).contains(shown));
        // The index is among attached children, not an adapter position, so the row must be on
        // screen.
        return ((RecyclerView) activity.findViewById(list)).getChildAt(rows(activity, list, text).indexOf(shown));
    }

    private static View post(Activity activity, String shown) {
        return row(activity, thread_recycler_view, post_content, shown);
    }

    private static void tap(Activity activity, String shown, int id) {
        post(activity, shown).findViewById(id).performClick();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent answer(Activity activity, String key, Serializable value) {
        // Takes the next activity started for a result and answers it with RESULT_OK and one
        // extra. It returns the request intent so a test can check which screen was asked.
        var started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra(key, value));
        return started;
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(thread_recycler_view);
    }

    private static int count(Activity activity) {
        // Counts adapter items, including those not laid out, which is how the tests see a page
        // load.
        return list(activity).getAdapter().getItemCount();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void clickMenuItem(int index) {
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .getChildAt(index).performClick();
    }

    private static void tapFirstLink(TextView view) {
        ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class)[0].onClick(view);
    }

    @Test
    public void readsPagesRefreshesAndOpensAtAPost() throws Exception {
        var activity = open(thread, 0);
        // Only the first two posts are attached at the start. The opening post ends in U+FFFC, the
        // object replacement character that spanned text shows in place of non-text content.
        assertEquals("[Patch\uFFFC, reply1]", posts(activity).toString());
        list(activity).smoothScrollToPosition(11);
        // Scrolling toward position 11 should make the screen fetch the next page and grow the
        // adapter to 17 items.
        waitFor(() -> count(activity) == 17);
        list(activity).scrollToPosition(16);
        post(activity, "reply14");

        // Changes the post on the server only, so "edited" can appear only after the
        // pull-to-refresh fetches again.
        seeded.get(1).message = "edited";
        list(activity).scrollToPosition(0);
        StandIns.pull(activity.findViewById(thread_refresh_layout));
        post(activity, "edited");

        // Opening at reply13's pid must show that post without scrolling there.
        var atPost = open(thread, seeded.get(13).pid);
        post(atPost, "reply13");
    }

    @Test
    public void authorOnlyPageJumpReverseOrderShareCopyUserAndLink() {
        // A sixteenth post, by bob, holding a BBCode link, used below for the link, copy and user
        // taps.
        forum.threadPart.addPost(thread, bob, "see [url]http://x/a[/url]", List.of());
        var activity = open(thread, 0);
        click(activity, thread_toolbar_author);
        // The first tap on the author button filters to the author's posts; the test expects 10
        // items.
        waitFor(() -> count(activity) == 10);
        click(activity, thread_toolbar_author);
        // A second tap turns the filter off again, back to 12 items.
        waitFor(() -> count(activity) == 12);

        click(activity, comment_view_page);
        ((ViewGroup) activity.findViewById(comment_view_page_list)).getChildAt(1).performClick();
        post(activity, "reply10");

        click(activity, thread_toolbar_more);
        clickMenuItem(0);
        // The first "more" entry reverses the order, so bob's link post, the newest, comes first.
        waitFor(() -> posts(activity).toString().equals("[see http://x/a, reply14]"));

        click(activity, thread_toolbar_more);
        clickMenuItem(1);
        var share = next(activity);
        // The share intent carries the subject as "text" and the formatted share URL as "url".
        assertEquals("Patch " + String.format(AppConfig.THREAD_SHARE_URL, thread.tid),
                share.getStringExtra("text") + " " + share.getStringExtra("url"));

        BBCodeView content = post(activity, "see http://x/a").findViewById(post_content);
        content.performLongClick();
        // The first entry of the long-click menu copies the post text.
        clickMenuItem(0);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals(content.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tap(activity, "see http://x/a", post_nickname);
        // A nickname tap starts a screen with the poster's uid as the UID extra.
        assertEquals(bob.uid, next(activity).getIntExtra("com.duowan.bbs.UID", 0));
        tapFirstLink(content);
        var web = next(activity);
        assertEquals(WebActivity.class.getName() + " http://x/a",
                web.getComponent().getClassName() + " " + web.getStringExtra("url"));
    }

    @Test
    public void favouritesLikesAndReports() {
        // setUp signs no one in, so this screen is a guest's.
        var guest = open(thread, 0);
        click(guest, thread_toolbar_collect);
        // A guest asking to collect is sent to LoginActivity instead.
        assertEquals(LoginActivity.class.getName(), next(guest).getComponent().getClassName());
        // Closes the guest screen so its events do not reach the signed-in screen opened next.
        leave();

        SignIn.as(forum, forum.addUser("carol", 1003, 2));
        var activity = open(thread, 0);
        View collect = activity.findViewById(thread_toolbar_collect);
        collect.performClick();
        // Both the toast and the selected state are awaited, as the button should reflect the
        // server's answer.
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()) && collect.isSelected());
        collect.performClick();
        waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()) && !collect.isSelected());

        // On the opening post the like is done through post_likes, and its count changes to "1".
        tap(activity, "Patch\uFFFC", post_likes);
        waitFor(() -> ((TextView) post(activity, "Patch\uFFFC").findViewById(post_likes)).getText().equals("1"));
        // On a reply the like button itself shows the new count.
        tap(activity, "reply1", post_button_like);
        waitFor(() -> ((TextView) post(activity, "reply1").findViewById(post_button_like)).getText().equals("1"));

        tap(activity, "reply1", post_button_more);
        clickMenuItem(0);
        // The report dialog is a fragment, so the looper is idled before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        View report = activity.getSupportFragmentManager().findFragmentByTag("report_dialog").getView();
        ((RadioButton) report.findViewById(btn_report_item_2)).setChecked(true);
        ((EditText) report.findViewById(et_report)).setText("spam");
        report.findViewById(btn_report).performClick();
        toast("举报成功");
        // The server records the report as "<item number>:<item text>,<typed text>".
        assertEquals("[2:" + activity.getString(R.string.report_item_2) + ",spam]", forum.threadPart.reports.toString());
    }

    @Test
    public void repliesWithAPictureAndAFriendAndEditsOwnPost() throws Exception {
        var small = forum.addThread(lol, alice, "Guide");
        // One reply by bob; index 1 is that reply, which bob may edit.
        var reply = forum.threadPart.seed(small, 1, bob).get(1);
        SignIn.as(forum, bob);
        var activity = open(small, 0);
        post(activity, "reply1");

        var file = new File(activity.getCacheDir(), "pic.png");
        Files.write(file.toPath(), ThreadPart.picture(8, 6));
        click(activity, comment_view_pic);
        // The picker answers with an ArrayList of ImageItem under "selected_pic".
        answer(activity, "selected_pic", new ArrayList<>(List.of(new ImageItem(file.getPath(), false))));
        EditText edit = activity.findViewById(comment_view_edit);
        edit.setText("nice ");
        // The cursor is put after "nice " (length 5), so the mention is inserted there to give
        // "nice @alice".
        edit.setSelection(5);
        click(activity, comment_view_at);
        var friend = new GetFriendVar.FriendItem();
        friend.username = "alice";
        answer(activity, "selected_friend", friend);
        click(activity, comment_view_send);
        toast("回复成功");
        // After the reply the adapter holds 5 items, and the new post is at position 4.
        waitFor(() -> count(activity) == 5);
        list(activity).scrollToPosition(4);
        // The picture follows the text on a new line as an object replacement character.
        post(activity, "nice @alice\n\uFFFC");

        tap(activity, "reply1", post_button_more);
        clickMenuItem(0);
        // The server copy is changed before the editor's result arrives, so the reload the result
        // triggers shows "edited".
        reply.message = "edited";
        // The editor answers with the pid of the post it edited.
        var edited = answer(activity, "pid", reply.pid);
        assertEquals(ComposeThreadActivity.class.getName(), edited.getComponent().getClassName());
        post(activity, "edited");
    }

    @Test
    public void readsCommentsCommentsAndRepliesKeepingDraftsAndLikesThePost() throws ReflectiveOperationException {
        for (int i = 1; i <= 12; i++) {
            // Twelve comments on reply1 fill the comment screen's first page.
            forum.threadPart.addComment(seeded.get(1), alice, "c" + i, null);
        }
        SignIn.as(forum, forum.addUser("carol", 1003, 2));
        var thread = open(this.thread, 0);
        tap(thread, "reply1", post_button_comment);
        var intent = next(thread);
        // The comment screen is started by hand with the intent the thread screen asked for.
        var activity = start(ThreadCommentActivity.class, intent);
        int list = thread_comment_recycler_view, comment = thread_comment_item_text;
        RecyclerView comments = activity.findViewById(list);
        waitFor(() -> comments.getAdapter().getItemCount() == 12);
        comments.smoothScrollToPosition(11);
        // Scrolling to the end should load more, and the comment box is expected to take focus.
        waitFor(() -> comments.getAdapter().getItemCount() == 14 && activity.findViewById(et_comment).hasFocus());
        // A pull-to-refresh shows the first page alone again.
        SwipeRefreshLayout refresh = activity.findViewById(thread_comment_refresh_layout);
        StandIns.pull(refresh);
        waitFor(() -> comments.getAdapter().getItemCount() == 12 && !refresh.isRefreshing());
        shadowOf(Looper.getMainLooper()).idle();
        // The layout manager must agree with the adapter once the looper has run, so no rows from
        // the dropped page remain laid out.
        assertEquals(12, comments.getLayoutManager().getItemCount());
        comments.scrollToPosition(0);

        EditText edit = activity.findViewById(et_comment);
        edit.setText("draft");
        // Tapping a comment switches the box to a reply to its author; the draft for the post is
        // kept aside.
        row(activity, list, comment, "alice \uFFFC : c1").findViewById(comment).performClick();
        edit.setText("to alice");
        row(activity, list, post_content, "reply1").findViewById(post_button_comment).performClick();
        // Going back to commenting on the post restores that post's own draft.
        assertEquals("draft", edit.getText().toString());
        click(activity, btn_comment);
        row(activity, list, comment, "carol: draft");
        row(activity, list, comment, "alice \uFFFC : c1").findViewById(comment).performClick();
        // The reply to alice kept its own draft while the post comment was sent.
        assertEquals("to alice", edit.getText().toString());
        click(activity, btn_comment);
        // A reply to a comment shows as "<user> 回复 <author> : <text>".
        row(activity, list, comment, "carol 回复 alice \uFFFC : to alice");

        row(activity, list, post_content, "reply1").findViewById(post_button_like).performClick();
        waitFor(() -> ((TextView) row(activity, list, post_content, "reply1").findViewById(post_button_like))
                .getText().equals("1"));
        row(activity, list, post_content, "reply1").findViewById(post_button_comment).performClick();
        edit.setText("later");
        leave();
        var again = start(ThreadCommentActivity.class, intent);
        // Reopening the comment screen with the same intent must restore the unsent draft.
        waitFor(() -> ((TextView) again.findViewById(et_comment)).getText().toString().equals("later"));
    }

    @Test
    public void mentionsInAReplyAndACommentShowInTheNoticesAndTheAtListAndOpenTheThread() {
        // bob mentions alice once in a reply and once in a comment, giving her two notices.
        SignIn.as(forum, bob);
        var activity = open(thread, 0);
        ((EditText) activity.findViewById(comment_view_edit)).setText("@alice 来一局");
        click(activity, comment_view_send);
        toast("回复成功");
        tap(activity, "reply1", post_button_comment);
        var comments = start(ThreadCommentActivity.class, next(activity));
        ((EditText) comments.findViewById(et_comment)).setText("@alice，好");
        click(comments, btn_comment);
        row(comments, thread_comment_recycler_view, thread_comment_item_text, "bob: @alice，好");

        SignIn.as(forum, alice);
        // The "message" extra is what the test uses to open MainActivity on its notice counter.
        var message = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("message", true);
        var main = start(MainActivity.class, message);
        waitFor(() -> "2".equals(((TextView) main.findViewById(tv_message_count)).getText().toString()));
        row(main, recycler_view, tv_notice_count, "2").performClick();
        var notices = start(SystemMessageActivity.class, next(main));
        // Notices are expected newest first: the comment before the reply.
        waitFor(() -> rows(notices, recycler_view, tv_content).toString().startsWith("[@alice，好, @alice 来一局,"));
        var read = start(MainActivity.class, message);
        waitFor(() -> "0".equals(((TextView) read.findViewById(tv_message_count)).getText().toString())
                && read.findViewById(refresh_layout).getVisibility() == View.VISIBLE);
        // Idling for a second lets delayed work run before the notice badge is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, read.findViewById(tv_notice_count).getVisibility());
        var at = start(AtMessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), AtMessageActivity.class));
        waitFor(() -> rows(at, recycler_view, tv_content).toString().startsWith("[@alice，好, @alice 来一局,"));
        row(at, recycler_view, tv_content, "@alice 来一局").performClick();
        var opened = next(at);
        // The mention opens the thread at the reply; the test expects its pid to be seeded.size()
        // + 1.
        assertEquals(thread.tid + ":" + (seeded.size() + 1), opened.getIntExtra("com.duowan.bbs.TID", 0) + ":"
                + opened.getIntExtra("com.duowan.bbs.PID", 0));
    }

    private static int shownWidth(ImageGalleryActivity gallery) {
        ViewPager pager = gallery.findViewById(image_gallery_view_pager);
        Object image = ((ImageView) pager.getChildAt(pager.getCurrentItem()).findViewById(image_gallery_page_image)).getDrawable();
        // Returns 0 while the page has no bitmap yet, so a waitFor can keep polling.
        return image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap().getWidth() : 0;
    }

    @Test
    public void galleryShowsAPostsPicturesSwipesLoadsTheOriginalAndSaves() throws Exception {
        var shots = forum.addThread(lol, alice, "Shots");
        int first = forum.threadPart.addPicture(ThreadPart.picture(40, 30));
        // Two pictures of 40 by 30 and 60 by 20 pixels, attached to one post below.
        int second = forum.threadPart.addPicture(ThreadPart.picture(60, 20));
        forum.threadPart.addPost(shots, alice, "two[attach]" + first + "[/attach][attach]" + second + "[/attach]",
                List.of(first, second));
        var activity = open(shots, 0);
        // The two U+FFFC characters are the attachments; the first link opens the gallery.
        tapFirstLink(post(activity, "two\uFFFC\uFFFC").findViewById(post_content));
        var gallery = start(ImageGalleryActivity.class, next(activity));
        // Before the original is loaded the test expects half the width, 20 of 40.
        waitFor(() -> shownWidth(gallery) == 20);
        click(gallery, btn_origin);
        // The original shows at its full width of 40, and the button hides.
        waitFor(() -> shownWidth(gallery) == 40);
        assertEquals(View.GONE, gallery.findViewById(btn_origin).getVisibility());
        ((ViewPager) gallery.findViewById(image_gallery_view_pager)).setCurrentItem(1, false);
        // The second picture is expected at half its width of 60.
        waitFor(() -> shownWidth(gallery) == 30);

        // Without mounted external storage the save would have nowhere to write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(gallery, image_gallery_save);
        var directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "duowanbbs");
        toast(gallery.getString(R.string.image_gallery_saved_to, directory.getAbsolutePath()));
        // The picture is expected saved under Pictures/duowanbbs as a .jpg file.
        assertTrue(directory.listFiles()[0].getName().endsWith(".jpg"));
    }
}
