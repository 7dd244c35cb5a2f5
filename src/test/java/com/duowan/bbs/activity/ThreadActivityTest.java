package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ThreadActivityTest {

    private ForumServer forum;
    private ForumServer.User alice;
    private ForumServer.User bob;
    private ForumServer.ForumThread thread;
    private List<ThreadPart.Post> seeded;
    private ActivityController<ThreadActivity> controller;

    @Before
    public void setUp() throws Exception {
        forum = StandIns.forum();
        alice = forum.addUser("alice", 1001, 2);
        bob = forum.addUser("bob", 1002, 1);
        thread = forum.addThread(forum.addForum(forum.addGroup("热门游戏"), "英雄联盟"), alice, "新版本");
        seeded = forum.threadPart.seed(thread, picture(), 14, alice, bob);
    }

    static byte[] picture() throws Exception {
        return picture(8, 6);
    }

    static byte[] picture(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private ThreadActivity open(int pid) {
        return open(thread, pid);
    }

    private ThreadActivity open(ForumServer.ForumThread thread, int pid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThreadActivity.class)
                .putExtra("com.duowan.bbs.TID", thread.tid).putExtra("com.duowan.bbs.PID", pid);
        controller = Robolectric.buildActivity(ThreadActivity.class, intent).setup().visible();
        return controller.get();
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

    static void clickMenuItem(int index) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(index).performClick();
    }

    /** The row of the post in the list, once it is on screen. */
    static View row(ThreadActivity activity, String text) {
        StandIns.waitFor(() -> posts(activity).contains(text));
        RecyclerView list = list(activity);
        for (int i = 0; ; i++) {
            View content = list.getChildAt(i).findViewById(R.id.post_content);
            if (content != null && ((BBCodeView) content).getText().toString().trim().equals(text)) {
                return list.getChildAt(i);
            }
        }
    }

    @Test
    public void showsTheAuthorOnlyJumpsToAPageAndReversesTheOrder() {
        ThreadActivity activity = open(0);
        StandIns.waitFor(() -> !posts(activity).isEmpty());
        activity.findViewById(R.id.thread_toolbar_author).performClick();
        StandIns.waitFor(() -> list(activity).getAdapter().getItemCount() == 10);
        assertEquals("1/1", pageButton(activity));
        assertTrue(activity.findViewById(R.id.thread_toolbar_author).isSelected());
        activity.findViewById(R.id.thread_toolbar_author).performClick();
        StandIns.waitFor(() -> list(activity).getAdapter().getItemCount() == 12);

        activity.findViewById(R.id.comment_view_page).performClick();
        ((ViewGroup) activity.findViewById(R.id.comment_view_page_list)).getChildAt(1).performClick();
        StandIns.waitFor(() -> posts(activity).contains("回复10"));
        assertEquals("2/2", pageButton(activity));

        activity.findViewById(R.id.thread_toolbar_more).performClick();
        clickMenuItem(0);
        StandIns.waitFor(() -> posts(activity).contains("回复14"));
        assertEquals("[回复14, 回复13]", posts(activity).subList(0, 2).toString());
    }

    @Test
    public void favouritesLikesAndReports() {
        ThreadActivity guest = open(0);
        StandIns.waitFor(() -> !posts(guest).isEmpty());
        guest.findViewById(R.id.thread_toolbar_collect).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        controller.destroy();

        SignIn.as(forum, forum.addUser("carol", 1003, 2));
        ThreadActivity activity = open(0);
        StandIns.waitFor(() -> !posts(activity).isEmpty());
        activity.findViewById(R.id.thread_toolbar_collect).performClick();
        StandIns.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.thread_toolbar_collect).isSelected());
        activity.findViewById(R.id.thread_toolbar_collect).performClick();
        StandIns.waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.findViewById(R.id.thread_toolbar_collect).isSelected());

        row(activity, "新版本\uFFFC").findViewById(R.id.post_likes).performClick();
        StandIns.waitFor(() -> ((TextView) row(activity, "新版本\uFFFC").findViewById(R.id.post_likes)).getText().equals("1"));
        row(activity, "回复1").findViewById(R.id.post_button_like).performClick();
        StandIns.waitFor(() -> ((TextView) row(activity, "回复1").findViewById(R.id.post_button_like)).getText().equals("1"));

        row(activity, "回复1").findViewById(R.id.post_button_more).performClick();
        clickMenuItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        ReportPopupMenu report = (ReportPopupMenu) activity.getSupportFragmentManager().findFragmentByTag("report_dialog");
        ((RadioButton) report.getView().findViewById(R.id.btn_report_item_2)).setChecked(true);
        ((EditText) report.getView().findViewById(R.id.et_report)).setText("刷屏");
        report.getView().findViewById(R.id.btn_report).performClick();
        StandIns.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[2:" + activity.getString(R.string.report_item_2) + ",刷屏]", forum.threadPart.reports.toString());
    }

    private ForumServer.ForumThread smallThread() throws Exception {
        ForumServer.ForumThread small = forum.addThread(forum.addForum(forum.addGroup("单机游戏"), "上古卷轴"), alice, "攻略");
        forum.threadPart.seed(small, picture(), 1, bob);
        forum.threadPart.addPost(small, bob, "看[url]http://bbs.duowan.com/a[/url]", Collections.<Integer>emptyList());
        return small;
    }

    @Test
    public void repliesWithAPictureAndAFriend() throws Exception {
        ForumServer.ForumThread small = smallThread();
        SignIn.as(forum, bob);
        ThreadActivity activity = open(small, 0);
        StandIns.waitFor(() -> posts(activity).contains("回复1"));

        File file = new File(activity.getCacheDir(), "pic.png");
        Files.write(file.toPath(), picture());
        activity.findViewById(R.id.comment_view_pic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectPicActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<ImageItem> pics = new ArrayList<>(Collections.singletonList(new ImageItem(file.getPath(), false)));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("selected_pic", pics));

        EditText edit = activity.findViewById(R.id.comment_view_edit);
        edit.setText("好图 ");
        edit.setSelection(3);
        activity.findViewById(R.id.comment_view_at).performClick();
        ShadowActivity.IntentForResult at = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectFriendActivity.class.getName(), at.intent.getComponent().getClassName());
        GetFriendVar.FriendItem friend = new GetFriendVar.FriendItem();
        friend.username = "alice";
        friend.uid = alice.uid;
        shadowOf(activity).receiveResult(at.intent, Activity.RESULT_OK, new Intent().putExtra("selected_friend", friend));

        activity.findViewById(R.id.comment_view_send).performClick();
        StandIns.waitFor(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
        list(activity).scrollToPosition(4);
        StandIns.waitFor(() -> posts(activity).contains("好图 @alice\n\uFFFC"));
    }

    @Test
    public void editsOwnPostAndTheEditedPostReloads() {
        SignIn.as(forum, alice);
        ThreadActivity activity = open(0);
        row(activity, "新版本\uFFFC").findViewById(R.id.post_button_more).performClick();
        clickMenuItem(0);
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ComposeThreadActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(1003, edit.requestCode);

        seeded.get(0).message = "新版本说明";
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK,
                new Intent().putExtra("pid", seeded.get(0).pid).putExtra("first", 1));
        row(activity, "新版本说明\n\uFFFC");
    }

    @Test
    public void sharesCopiesAndOpensTheAuthorAndALink() throws Exception {
        ForumServer.ForumThread small = smallThread();
        ThreadActivity activity = open(small, 0);
        StandIns.waitFor(() -> !posts(activity).isEmpty());
        activity.findViewById(R.id.thread_toolbar_more).performClick();
        clickMenuItem(1);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("攻略", share.getStringExtra("text"));
        assertEquals(String.format(AppConfig.THREAD_SHARE_URL, small.tid), share.getStringExtra("url"));

        row(activity, "攻略\uFFFC").findViewById(R.id.post_content).performLongClick();
        clickMenuItem(0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("攻略\uFFFC", clipboard.getPrimaryClip().getItemAt(0).getText().toString().trim());
        assertEquals(activity.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());

        row(activity, "攻略\uFFFC").findViewById(R.id.post_nickname).performClick();
        Intent user = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), user.getComponent().getClassName());
        assertEquals(alice.uid, user.getIntExtra("com.duowan.bbs.UID", 0));

        list(activity).scrollToPosition(3);
        BBCodeView link = row(activity, "看http://bbs.duowan.com/a").findViewById(R.id.post_content);
        ((Spanned) link.getText()).getSpans(0, link.getText().length(), ClickableSpan.class)[0].onClick(link);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://bbs.duowan.com/a", web.getStringExtra("url"));
    }
}
