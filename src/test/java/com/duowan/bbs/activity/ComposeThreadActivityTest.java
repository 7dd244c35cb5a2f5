package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.StandIns;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.standin.ForumServer;
import com.duowan.bbs.standin.ThreadPart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComposeThreadActivityTest {

    private ForumServer forum;
    private ForumServer.User alice;
    private ForumServer.Forum lol;
    private List<String> pictures;

    @Before
    public void setUp() {
        forum = StandIns.forum();
        alice = forum.addUser("alice", 1001, 2);
        lol = forum.addForum(forum.addGroup("热门游戏"), "英雄联盟");
        forum.writingPart.setThreadTypes(lol, true, "11", "攻略", "12", "讨论");
        pictures = StandIns.pictures(new File(RuntimeEnvironment.getApplication().getCacheDir(), "Camera"), 3);
        SignIn.as(forum, alice);
    }

    /** The composer of a new thread in the forum, opened as the forum's page opens it. */
    static ComposeThreadActivity compose(int fid, LinkedHashMap<String, String> types, boolean required) {
        Activity forumPage = Robolectric.buildActivity(Activity.class).setup().get();
        ComposeThreadActivity.startNewThread(forumPage, fid, 0, types, required);
        return Robolectric.buildActivity(ComposeThreadActivity.class, shadowOf(forumPage).getNextStartedActivity())
                .setup().visible().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Opens the picture panel's add tile and picks the store's pictures at these grid positions. */
    private static void addPictures(ComposeThreadActivity compose, int... tiles) {
        if (compose.findViewById(R.id.add_pic_view).getVisibility() != android.view.View.VISIBLE) {
            compose.findViewById(R.id.fl_pic).performClick();
            idle();
        }
        RecyclerView panel = compose.findViewById(R.id.add_pic_view);
        panel.getChildAt(panel.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(compose).getNextStartedActivityForResult();
        SelectPicActivity picker = Robolectric.buildActivity(SelectPicActivity.class, started.intent).setup().visible().get();
        for (int tile : tiles) {
            SelectPicActivityTest.tile(picker, tile).findViewById(R.id.iv_check).performClick();
        }
        picker.findViewById(R.id.btn_comfirm).performClick();
        shadowOf(compose).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    @Test
    public void newThreadWithTypePicturesAndFriendIsPublishedAndOpened() {
        LinkedHashMap<String, String> types = new LinkedHashMap<>();
        types.put("11", "攻略");
        types.put("12", "讨论");
        ComposeThreadActivity compose = compose(lol.fid, types, true);
        TextView send = compose.findViewById(R.id.tv_compose);
        ((EditText) compose.findViewById(R.id.et_thread_title)).setText("新人报到");
        assertEquals(false, send.isEnabled());
        EditText body = compose.findViewById(R.id.et_thread_content);
        body.setText("大家好");
        assertEquals(true, send.isEnabled());
        send.performClick();
        assertEquals("请选择主题分类", ShadowToast.getTextOfLatestToast());

        compose.findViewById(R.id.tv_select_type).performClick();
        idle();
        ((RecyclerView) compose.findViewById(R.id.select_type_view)).getChildAt(2).performClick();
        assertEquals("讨论", ((TextView) compose.findViewById(R.id.tv_select_type)).getText().toString());
        body.setSelection(body.length());
        addPictures(compose, 1, 3);
        assertEquals("2", ((TextView) compose.findViewById(R.id.tv_badge)).getText().toString());
        compose.findViewById(R.id.iv_at).performClick();
        ShadowActivity.IntentForResult at = shadowOf(compose).getNextStartedActivityForResult();
        GetFriendVar.FriendItem bob = new GetFriendVar.FriendItem();
        bob.username = "bob";
        shadowOf(compose).receiveResult(at.intent, Activity.RESULT_OK, new Intent().putExtra("selected_friend", bob));

        send.performClick();
        StandIns.waitFor(compose::isFinishing);
        Intent opened = shadowOf(compose).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(12, forum.writingPart.typeid(opened.getIntExtra("com.duowan.bbs.TID", 0)));
        ThreadActivity shown = Robolectric.buildActivity(ThreadActivity.class, opened).setup().visible().get();
        StandIns.waitFor(() -> !ThreadActivityTest.posts(shown).isEmpty());
        assertEquals("新人报到", ((TextView) shown.findViewById(R.id.post_title)).getText().toString());
        assertEquals("[大家好\uFFFC\uFFFC@bob]", ThreadActivityTest.posts(shown).toString());
    }

    @Test
    public void editLoadsThePostAndSavesTextAndPictures() throws Exception {
        ForumServer.Forum hs = forum.addForum(forum.addGroup("卡牌"), "炉石传说");
        forum.writingPart.setThreadTypes(hs, false, "21", "卡组");
        ForumServer.ForumThread thread = forum.addThread(hs, alice, "旧标题");
        int aid1 = forum.threadPart.addPicture(ThreadActivityTest.picture());
        int aid2 = forum.threadPart.addPicture(ThreadActivityTest.picture());
        ThreadPart.Post post = forum.threadPart.addPost(thread, alice,
                "旧内容[attach]" + aid1 + "[/attach][attach]" + aid2 + "[/attach]", Arrays.asList(aid1, aid2));
        Activity threadPage = Robolectric.buildActivity(Activity.class).setup().get();
        ComposeThreadActivity.startEditThread(threadPage, thread.tid, post.pid);
        ShadowActivity.IntentForResult started = shadowOf(threadPage).getNextStartedActivityForResult();
        assertEquals(1003, started.requestCode);
        ComposeThreadActivity compose = Robolectric.buildActivity(ComposeThreadActivity.class, started.intent)
                .setup().visible().get();
        EditText title = compose.findViewById(R.id.et_thread_title);
        StandIns.waitFor(() -> title.getText().toString().equals("旧标题"));
        EditText body = compose.findViewById(R.id.et_thread_content);
        assertEquals("旧内容\uFFFC\uFFFC", body.getText().toString());
        assertEquals("选择主题分类", ((TextView) compose.findViewById(R.id.tv_select_type)).getText().toString());

        body.getEditableText().append("，补充");
        compose.findViewById(R.id.fl_pic).performClick();
        idle();
        ((RecyclerView) compose.findViewById(R.id.add_pic_view)).getChildAt(0).findViewById(R.id.iv_delete).performClick();
        idle();
        body.setSelection(body.length());
        addPictures(compose, 1);
        compose.findViewById(R.id.tv_compose).performClick();
        StandIns.waitFor(compose::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
        Intent result = shadowOf(compose).getResultIntent();
        assertEquals(Arrays.asList(thread.tid, post.pid, 1),
                Arrays.asList(result.getIntExtra("tid", 0), result.getIntExtra("pid", 0), result.getIntExtra("first", 0)));
        int aid3 = post.aids.get(1);
        assertEquals(Arrays.asList(aid2, aid3), post.aids);
        assertEquals("旧内容[attach]" + aid2 + "[/attach]，补充[attach]" + aid3 + "[/attach]", post.message);
    }
}
