/*
 * Exercises the older thread screens: list, view, posting, reply, edit, comments, settings,
 * history, friend picker and image zoom, each launched from an intent through Robolectric. setUp
 * creates one user, two forums and 21 threads in Chess with one post each, marks only Game 3 with
 * type 7 and keeps Game 1 in game1. longThread adds eleven replies to game1 so the thread view
 * spans two pages of ten. Tests call refresh listeners, clicks, dialogs and activity results
 * directly, wait for background loads with StandIns.waitFor, and check list contents, view text,
 * started intents and what the server returns afterwards.
 */
package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.StandIns;
import com.duowan.bbs.bean.ThreadItem;
import com.duowan.bbs.standin.ForumServer;
import com.duowan.bbs.standin.ThreadPart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.widget.EditText;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;

/** The older thread screens' jobs, each from its intent, against the forum stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OldThreadScreensTest {

    /**
     * Server and seeded records shared by the tests; game1 is the first thread created in Chess
     * and the one longThread extends.
     */
    private ForumServer forum;
    private ForumServer.User alice;
    private ForumServer.Forum chess;
    private ForumServer.Forum go;
    private ForumServer.ForumThread game1;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        forum = StandIns.forum();
        alice = forum.addUser("alice", 1001, 2);
        ForumServer.Forum group = forum.addGroup("Games");
        chess = forum.addForum(group, "Chess");
        go = forum.addForum(group, "Go");
        // Chess gets a description and a single thread type, 7 named Openings, which the list
        // header, type popup and editors show.
        forum.forumPart.info(chess).description = "All about chess";
        forum.forumPart.info(chess).threadTypes.put(7, "Openings");
        // Threads are added in order 1 to 21, so one page of 20 leaves exactly one thread for the
        // next page.
        for (int i = 1; i <= 21; i++) {
            ForumServer.ForumThread thread = forum.addThread(chess, alice, "Game " + i);
            // Only Game 3 gets type 7, so filtering by Openings leaves that one thread until a
            // later edit moves game1 into the type.
            forum.forumPart.info(thread).typeid = i == 3 ? 7 : 0;
            forum.threadPart.addPost(thread, alice, "Moves of game " + i, Collections.<Integer>emptyList());
            // game1 takes the thread from the first pass; every later pass assigns it back to
            // itself.
            game1 = i == 1 ? thread : game1;
        }
    }

    /**
     * Same helper as in the other screen tests: the class is set on the given intent and the
     * activity is run to resumed.
     */
    private <T extends android.app.Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
    }

    @Test
    public void threadListShowsPagesFiltersJoinsAndOpensItsMenuAndRows() {
        SignIn.as(forum, alice);
        // The prestige of 600 is what the join step later shows as level 11 and rank Lv11.
        forum.forumPart.setPrestige(alice, chess, 600);
        ThreadList list = launch(ThreadList.class, new Intent().putExtra("fid", String.valueOf(chess.fid)));
        // The first load holds 20 of the 21 threads; pulling up appends the 21st, and pulling down
        // reloads page one, dropping back to 20.
        StandIns.waitFor(() -> list.threadItems.size() == 20);
        assertEquals("Chess", list.titleText.getText().toString());
        assertEquals("All about chess", list.forumDescText.getText().toString());
        // pull up for more, pull down for page 1 again
        new PullRefreshListener(list).onPullUpToRefresh(list.pullToRefreshList);
        StandIns.waitFor(() -> list.threadItems.size() == 21);
        new PullRefreshListener(list).onPullDownToRefresh(list.pullToRefreshList);
        StandIns.waitFor(() -> list.threadItems.size() == 20);
        // the title's popup filters by type
        list.titleText.performClick();
        // Position 1 of the type popup is expected to select type 7, which leaves only Game 3 in
        // the list.
        list.typeListView.performItemClick(null, 1, 1);
        StandIns.waitFor(() -> list.threadItems.size() == 1);
        assertEquals("Game 3", ((ThreadItem) list.threadItems.get(0)).getSubject());
        // join: the level shows; favourite
        assertEquals(View.VISIBLE, list.loadMoreImage.getVisibility());
        list.loadMoreImage.performClick();
        StandIns.waitFor(() -> list.levelText.getText().toString().equals("11级"));
        assertEquals("Lv11", list.rankText.getText().toString());
        list.favoriteIcon.performClick();
        StandIns.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful favourite the icon stops taking clicks, so a second add cannot be
        // sent.
        assertTrue(!list.favoriteIcon.isClickable());
        // the side menu opens and starts its screens
        list.menuButton.performClick();
        assertTrue(list.slidingMenu.isMenuShowing());
        list.findViewById(R.id.menu_nav_item_a).performClick();
        assertEquals("com.duowan.bbs.activity.MyThread", shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // a row opens its thread
        ListView rows = (ListView) list.pullToRefreshList.getRefreshableView();
        // Header rows are added to the position so index 0 is the first data row; the list is
        // still filtered, so that row is Game 3 with tid 3.
        rows.performItemClick(null, rows.getHeaderViewsCount() + 0, 0);
        Intent thread = shadowOf(list).getNextStartedActivity();
        assertEquals("com.duowan.bbs.activity.ThreadView", thread.getComponent().getClassName());
        assertEquals(3, thread.getIntExtra("tid", 0));
    }

    @Test
    public void threadListReadsTheSettingsAgainAndReloadsOnceAfterASignIn() {
        // Night mode is stored before launch so the list reads it while being created.
        com.duowan.bbs.SettingsPrefs.putBoolean("bbs_night_mode", true);
        org.robolectric.android.controller.ActivityController<ThreadList> screen = Robolectric.buildActivity(ThreadList.class,
                new Intent(app, ThreadList.class).putExtra("fid", String.valueOf(chess.fid))).setup();
        ThreadList list = screen.get();
        StandIns.waitFor(() -> list.threadItems.size() == 20);
        assertTrue(list.nightMode);
        // the settings screen turns night mode off
        list.findViewById(R.id.menu_item_a).performClick();
        // The pref is flipped here as the settings screen would, then its result is delivered with
        // RESULT_OK so the list reads the settings again.
        com.duowan.bbs.SettingsPrefs.putBoolean("bbs_night_mode", false);
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), android.app.Activity.RESULT_OK, null);
        assertTrue(!list.nightMode);
        // a sign-in on another screen reloads page 1 on return, once
        new PullRefreshListener(list).onPullUpToRefresh(list.pullToRefreshList);
        StandIns.waitFor(() -> list.threadItems.size() == 21);
        // Signing in while page two is showing makes the next resume reload page one, shrinking
        // the list from 21 to 20.
        SignIn.as(forum, alice);
        screen.pause().resume();
        StandIns.waitFor(() -> list.threadItems.size() == 20);
        new PullRefreshListener(list).onPullUpToRefresh(list.pullToRefreshList);
        StandIns.waitFor(() -> list.threadItems.size() == 21);
        // A second pause and resume with no new sign-in must not reload; after waiting 500 ms the
        // list still holds 21.
        screen.pause().resume();
        long end = System.currentTimeMillis() + 500;
        StandIns.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(21, list.threadItems.size());
    }

    @Test
    public void threadListQuickPostsIntoAnEmptyForum() {
        SignIn.as(forum, alice);
        ThreadList list = launch(ThreadList.class, new Intent().putExtra("fid", String.valueOf(go.fid)));
        // Go has no threads, so the empty layout shows and the quick post becomes the forum's
        // first thread.
        StandIns.waitFor(() -> list.noDataLayout.getVisibility() == View.VISIBLE);
        list.replyInput.setText("First move");
        list.sendButton.performClick();
        StandIns.waitFor(() -> list.threadItems.size() == 1);
        assertEquals("First move", ((ThreadItem) list.threadItems.get(0)).getSubject());
    }

    /**
     * Adds Reply 2 through Reply 12, giving game1 twelve posts: page one holds posts 1 to 10, page
     * two Reply 11 and Reply 12.
     */
    private ForumServer.ForumThread longThread() {
        for (int i = 2; i <= 12; i++) {
            forum.threadPart.addPost(game1, alice, "Reply " + i, Collections.<Integer>emptyList());
        }
        return game1;
    }

    /**
     * Message of the first post currently loaded in the thread view, whichever page or sort order
     * is showing.
     */
    private String firstPost(ThreadView view) {
        return ((com.duowan.bbs.comm.ViewThreadVar.ForumPost) view.postList.get(0)).message;
    }

    @Test
    public void threadViewPagesJumpsSortsAndQuickRepliesWithAFriend() {
        SignIn.as(forum, alice);
        ThreadView view = launch(ThreadView.class, new Intent().putExtra("tid", longThread().tid));
        // The page label reads current over total, here page 1 of 2 for twelve posts at ten a
        // page.
        StandIns.waitFor(() -> "1/2".equals(view.pageJumpText.getText().toString()));
        assertEquals("Game 1", view.titleText.getText().toString());
        assertEquals(10, view.postList.size());
        new ThreadRefreshListener(view).onPullUpToRefresh(view.refreshListView);
        StandIns.waitFor(() -> "2/2".equals(view.pageJumpText.getText().toString()));
        assertEquals("Reply 11", firstPost(view));
        // jump: the dialog gives the range
        view.pageJumpText.performClick();
        AlertDialog jump = ShadowAlertDialog.getLatestAlertDialog();
        EditText page = jump.findViewById(R.id.thread_jump_text);
        // The jump dialog's hint states the valid range from 1 to the page count.
        assertEquals("跳转到页面[1-2]:", page.getHint().toString());
        page.setText("1");
        jump.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIns.waitFor(() -> "1/2".equals(view.pageJumpText.getText().toString()));
        // sort: newest first
        view.sortText.performClick();
        // Sorting newest first puts Reply 12, the last post, at the top.
        StandIns.waitFor(() -> "Reply 12".equals(firstPost(view)));
        // quick reply with a friend picked
        HashMap<Integer, String> friends = new HashMap<>();
        friends.put(9, "bob");
        // Request code 33 carries the picked friends as a map of uid to name; the reply is then
        // sent with @bob in front of the typed text.
        view.onActivityResult(33, android.app.Activity.RESULT_OK, new Intent().putExtra("selectedFriends", friends));
        view.replyEditText.append("good game");
        view.sendButton.performClick();
        // With the newest-first order still on, the new reply is the first post loaded.
        StandIns.waitFor(() -> "@bob good game".equals(firstPost(view)));
    }

    @Test
    public void threadViewLongPressOffersReplyQuoteCopyCommentsAndShareOffersTheLink() {
        // Launched without signing in; pid 0 is passed alongside the thread id.
        ThreadView view = launch(ThreadView.class, new Intent().putExtra("tid", longThread().tid).putExtra("pid", 0));
        StandIns.waitFor(() -> view.postList.size() == 10);
        ListView rows = view.listView;
        // Long-press menu items in order: reply, quote through the edit screen, copy, and
        // comments; copy starts no screen and only toasts.
        String[] screens = {"PostReplyActivity", "EditPostActivity", null, "CommentActivity"};
        for (int item = 0; item < 4; item++) {
            // Header rows are added so the press lands on the second post in the list.
            rows.getOnItemLongClickListener().onItemLongClick(rows, null, rows.getHeaderViewsCount() + 1, 0);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            Intent started = shadowOf(view).getNextStartedActivity();
            if (screens[item] == null) {
                assertEquals("已复制", ShadowToast.getTextOfLatestToast());
                continue;
            }
            assertEquals("com.duowan.bbs.activity." + screens[item], started.getComponent().getClassName());
            // The comment screen carries its thread inside the reply extra, so when that extra is
            // present the default stands in for the missing tid; the other screens must carry tid
            // itself.
            assertEquals(game1.tid, started.getIntExtra("tid", started.hasExtra("reply") ? game1.tid : 0));
        }
        view.findViewById(R.id.thread_share_button).performClick();
        // Sharing goes through a chooser, so the share text sits in the intent wrapped in
        // EXTRA_INTENT.
        Intent share = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("tid=" + game1.tid));
    }

    /** A picture that the album hands back, as an editor gets it. */
    private Intent picked() throws IOException {
        // The content resolver hands back the bytes of ThreadPart.picture(8, 6) for this uri, so
        // the editor can read it like an album pick.
        android.net.Uri uri = android.net.Uri.parse("content://media/picture/1");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(ThreadPart.picture(8, 6)));
        return new Intent().setData(uri);
    }

    /**
     * Opens a thread and waits until its first page has at least one post.
     */
    private ThreadView open(int tid) {
        ThreadView view = launch(ThreadView.class, new Intent().putExtra("tid", tid));
        StandIns.waitFor(() -> !view.postList.isEmpty());
        return view;
    }

    @Test
    public void postActivityLoadsTypesKeepsTheDraftAndPostsAThreadWithAPicture() throws IOException {
        SignIn.as(forum, alice);
        Intent intent = new Intent().putExtra("fid", chess.fid).putExtra("typeid", 7);
        // The first editor is torn down with text typed in; the next launch with the same intent
        // must restore that draft.
        org.robolectric.android.controller.ActivityController<PostActivity> first =
                Robolectric.buildActivity(PostActivity.class, new Intent(intent).setClass(app, PostActivity.class)).setup();
        first.get().titleEdit.setText("Sicilian");
        first.get().contentEdit.setText("1. e4 c5");
        first.pause().stop().destroy();
        PostActivity post = launch(PostActivity.class, intent);
        assertEquals("Sicilian", post.titleEdit.getText().toString());
        assertEquals("1. e4 c5", post.contentEdit.getText().toString());
        StandIns.waitFor(() -> post.typeSpinner.getSelectedItem() != null);
        // The typeid 7 extra makes the spinner preselect Openings once the types load.
        assertEquals("Openings", post.typeSpinner.getSelectedItem().toString());
        post.onActivityResult(0, android.app.Activity.RESULT_OK, picked());
        StandIns.waitFor(() -> post.photoView.getVisibility() == View.VISIBLE);
        post.submitButton.performClick();
        StandIns.waitFor(post::isFinishing);
        // With 21 threads already in the server, the new thread gets tid 22.
        com.duowan.bbs.comm.ViewThreadVar.ForumPost sent = (com.duowan.bbs.comm.ViewThreadVar.ForumPost) open(22).postList.get(0);
        assertEquals("1. e4 c5", sent.message);
        // The uploaded picture is the server's first attachment, so its aid is 1.
        assertEquals("1", sent.attachments.get(0).aid);
        // A successful post clears the draft, so a fresh editor starts with an empty title.
        assertEquals("", launch(PostActivity.class, intent).titleEdit.getText().toString());
    }

    @Test
    public void postReplyLoadsTheQuoteKeepsADraftPerThreadAndSendsTheReplyWithAPicture() throws IOException {
        SignIn.as(forum, alice);
        int tid = longThread().tid;
        // the 21 threads' first posts have pids 1 to 21, so "Reply 2" is 22
        Intent intent = new Intent().putExtra("tid", tid).putExtra("pid", 22).putExtra("authorid", alice.uid);
        org.robolectric.android.controller.ActivityController<PostReplyActivity> first =
                Robolectric.buildActivity(PostReplyActivity.class, new Intent(intent).setClass(app, PostReplyActivity.class)).setup();
        first.get().contentEditText.setText("Agreed");
        first.pause().stop().destroy();
        // Drafts are kept per thread, so a reply screen for tid 2 starts empty.
        assertEquals("", launch(PostReplyActivity.class, new Intent().putExtra("tid", 2)).contentEditText.getText().toString());
        PostReplyActivity reply = launch(PostReplyActivity.class, intent);
        assertEquals("Agreed", reply.contentEditText.getText().toString());
        StandIns.waitFor(() -> reply.quote != null);
        // The hint is built from the quoted post's author and message once the quote has loaded.
        assertEquals("回复 alice: Reply 2", reply.contentEditText.getHint().toString());
        reply.onActivityResult(0, android.app.Activity.RESULT_OK, picked());
        StandIns.waitFor(() -> reply.pictureView.getVisibility() == View.VISIBLE);
        reply.submitButton.performClick();
        StandIns.waitFor(reply::isFinishing);
        ThreadView view = open(tid);
        // Page two of the twelve-post thread holds Reply 11, Reply 12 and the new reply, so the
        // new one is at index 2.
        new ThreadRefreshListener(view).onPullUpToRefresh(view.refreshListView);
        StandIns.waitFor(() -> view.postList.size() == 3);
        com.duowan.bbs.comm.ViewThreadVar.ForumPost sent = (com.duowan.bbs.comm.ViewThreadVar.ForumPost) view.postList.get(2);
        // The quote is prepended to the typed text inside quote tags.
        assertEquals("[quote]alice: Reply 2[/quote]Agreed", sent.message);
        assertEquals("1", sent.attachments.get(0).aid);
    }

    @Test
    public void editPostSavesTextAndTypeAndAQuotedReplySendsItsQuote() {
        SignIn.as(forum, alice);
        Intent intent = new Intent().putExtra("tid", game1.tid).putExtra("pid", 1).putExtra("fid", chess.fid)
                .putExtra("origsubject", "Game 1");
        EditPostActivity edit = launch(EditPostActivity.class, intent);
        StandIns.waitFor(() -> edit.typeSpinner.getSelectedItem() != null);
        // Editing the first post offers the forum's Openings type; saving applies it, so the
        // Openings filter below lists game1 as well as Game 3.
        assertEquals("Openings", edit.typeSpinner.getSelectedItem().toString());
        edit.contentEdit.setText("Better moves");
        edit.submitButton.performClick();
        StandIns.waitFor(edit::isFinishing);
        assertEquals("Better moves", firstPost(open(game1.tid)));
        ThreadList openings = launch(ThreadList.class, new Intent().putExtra("fid", String.valueOf(chess.fid)).putExtra("typeid", "7"));
        StandIns.waitFor(() -> openings.threadItems.size() == 2);
        // With a quotemessage extra the screen sends a new reply with the quote prepended, which
        // lands as the thread's second post.
        EditPostActivity quote = launch(EditPostActivity.class, new Intent(intent).putExtra("quotemessage", "[quote]alice: Better moves[/quote]"));
        quote.contentEdit.setText("Agreed");
        quote.submitButton.performClick();
        StandIns.waitFor(quote::isFinishing);
        assertEquals("[quote]alice: Better moves[/quote]Agreed",
                ((com.duowan.bbs.comm.ViewThreadVar.ForumPost) open(game1.tid).postList.get(1)).message);
    }

    @Test
    public void commentActivityShowsTheReplyAndItsCommentsPageByPageAndPostsOne() {
        SignIn.as(forum, alice);
        // This reply is the 22nd post overall, which is why the ForumPost built below uses pid 22.
        ThreadPart.Post first = forum.threadPart.addPost(game1, alice, "Reply 2", Collections.<Integer>emptyList());
        for (int i = 1; i <= 12; i++) {
            forum.threadPart.addComment(first, alice, "Comment " + i, null);
        }
        com.duowan.bbs.comm.ViewThreadVar.ForumPost post = new com.duowan.bbs.comm.ViewThreadVar.ForumPost();
        post.tid = game1.tid;
        post.pid = 22;
        post.author = "alice";
        post.number = "2#";
        Intent intent = new Intent().putExtra("reply", new com.duowan.bbs.model.Reply(post, false))
                .putExtra("replyContent", "[b]Reply[/b] 2");
        CommentActivity comments = launch(CommentActivity.class, intent);
        assertEquals("Reply 2", ((TextView) comments.findViewById(R.id.contentText)).getText().toString());
        assertEquals("2#", ((TextView) comments.findViewById(R.id.floorText)).getText().toString());
        // Comments load ten at a time; a refresh brings in the remaining two, for twelve.
        StandIns.waitFor(() -> comments.items.size() == 10);
        new CommentRefreshListener(comments, new CommentListHandler(comments)).onRefresh(comments.pullToRefreshListView);
        StandIns.waitFor(() -> comments.items.size() == 12);
        comments.inputEditText.setText("Nice");
        comments.findViewById(R.id.send).performClick();
        StandIns.waitFor(() -> "点评成功".equals(ShadowToast.getTextOfLatestToast()));
        // the first page again, oldest first; the next one ends with the new comment
        StandIns.waitFor(() -> comments.items.size() == 10);
        new CommentRefreshListener(comments, new CommentListHandler(comments)).onRefresh(comments.pullToRefreshListView);
        StandIns.waitFor(() -> comments.items.size() == 13
                && "Nice".equals(((com.duowan.bbs.comm.ViewThreadVar.ForumComment) comments.items.get(12)).comment));
        CommentActivity closed = launch(CommentActivity.class, intent.putExtra("isThreadClosed", true));
        // A closed thread hides the bar used to write comments.
        assertEquals(View.GONE, closed.findViewById(R.id.reply_bar).getVisibility());
    }

    @Test
    public void moreThreadViewShowsTheSettingsOpensTheChoosersAndKeepsThePictureRow() {
        MoreThreadView more = launch(MoreThreadView.class, new Intent());
        // The four arrays line up by index: each row's label, the row to click, the label's
        // expected text and the screen it opens.
        int[] labels = {R.id.imageSettingLabel, R.id.summaryLabel, R.id.avatarLabel, R.id.fontSizeLabel};
        int[] rows = {R.id.rowImageSetting, R.id.rowSummary, R.id.rowAvatar, R.id.rowFontSize};
        String[] texts = {"自动", "总是显示", "总是显示", "中"};
        String[] screens = {"MoreImageQuality", "MoreSummary", "MoreAvatar", "MoreFontSize"};
        for (int i = 0; i < 4; i++) {
            assertEquals(texts[i], ((TextView) more.findViewById(labels[i])).getText().toString());
            more.findViewById(rows[i]).performClick();
            assertEquals("com.duowan.bbs.activity." + screens[i], shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        }
        more.findViewById(R.id.rowImage).performClick();
        assertTrue(more.findViewById(R.id.imageIcon).isSelected());
        // Toggling the picture row both selects its icon and stores the choice app-wide.
        assertTrue(com.duowan.bbs.AppContext.getInstance().isImageRowChecked());
    }

    @Test
    public void viewHistoryListsTheThreadsViewedNewestFirstTenAPageAndOpensOne() {
        // Opening game1 records it first; eleven more entries follow, so newest first puts Game 12
        // on top and game1 last.
        open(game1.tid);
        for (int i = 2; i <= 12; i++) {
            com.duowan.bbs.AppContext.getInstance().addViewHistory(i, "Game " + i);
        }
        ViewHistoryActivity history = launch(ViewHistoryActivity.class, new Intent());
        StandIns.waitFor(() -> history.historyList.size() == 10);
        ListView rows = (ListView) history.historyListView.getRefreshableView();
        assertEquals("Game 12", ((TextView) history.historyAdapter.getView(0, null, rows).findViewById(android.R.id.text1)).getText());
        // Pulling up loads the remaining two of twelve, making game1 the row at data index 11.
        new HistoryRefreshListener(history, new HistoryLoadHandler(history)).onPullUpToRefresh(history.historyListView);
        StandIns.waitFor(() -> history.historyList.size() == 12);
        rows.performItemClick(null, rows.getHeaderViewsCount() + 11, 0);
        assertEquals(game1.tid, shadowOf(history).getNextStartedActivity().getIntExtra("tid", 0));
    }

    @Test
    public void selectMyFriendsListsTheUsersFriendsAndHandsThePickedOnesBack() {
        SignIn.as(forum, alice);
        for (String name : new String[]{"bob", "carol"}) {
            // Each friend is a new user added to alice's friend list on the server.
            forum.writingPart.addFriends(alice, forum.addUser(name, name.length(), 1));
        }
        SelectMyFriends select = launch(SelectMyFriends.class, new Intent());
        StandIns.waitFor(() -> select.friends.size() == 2);
        ListView rows = (ListView) select.friendList.getRefreshableView();
        for (int i = 0; i < 2; i++) {
            // Clicking each row's view toggles it, so the confirm label counts two picks.
            rows.getAdapter().getView(rows.getHeaderViewsCount() + i, null, rows).performClick();
        }
        assertEquals("确定(2)", ((TextView) select.findViewById(R.id.friend_selected_count)).getText().toString());
        select.findViewById(R.id.friend_selected_count).performClick();
        HashMap<?, ?> picked = (HashMap<?, ?>) shadowOf(select).getResultIntent().getSerializableExtra("selectedFriends");
        // The picked map formats as mentions in the order bob then carol, each followed by a
        // space.
        assertEquals("@bob @carol ", com.duowan.bbs.AppContext.formatMentions(picked));
    }

    @Test
    public void imageZoomDialogPagesZoomsAndSavesAPicture() throws Exception {
        java.util.ArrayList<String> urls = new java.util.ArrayList<>();
        // Writes two 40 by 30 PNG files to the cache directory and passes them as file URLs, so no
        // network load is needed.
        for (int i = 0; i < 2; i++) {
            java.io.File file = new java.io.File(app.getCacheDir(), "p" + i + ".png");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            urls.add("file://" + file.getPath());
        }
        // Starting on the second URL shows 2/2; paging to the first updates the label to 1/2.
        ImageZoomDialog zoom = launch(ImageZoomDialog.class, new Intent().putExtra("img_url", urls.get(1)).putExtra("img_urls", urls));
        TextView index = zoom.findViewById(R.id.index_text);
        assertEquals("2/2", index.getText().toString());
        zoom.viewPager.setCurrentItem(0);
        assertEquals("1/2", index.getText().toString());
        com.duowan.bbs.widget.ImageViewTouch image = ImageZoomDialog.getCurrentImageView(zoom);
        StandIns.waitFor(() -> image.bitmapHolder.getBitmap() != null);
        // A double tap on a loaded picture zooms it past scale 1.
        new ZoomGestureListener(zoom).onDoubleTap(android.view.MotionEvent.obtain(0, 0, 0, 10, 10, 0));
        assertTrue(image.getScale() > 1F);
        // The title bar's second control saves the picture and toasts the saved path.
        zoom.findViewById(R.id.title_layout_two).performClick();
        StandIns.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存到"));
    }
}
