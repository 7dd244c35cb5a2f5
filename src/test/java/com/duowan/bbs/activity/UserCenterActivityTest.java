package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.StandIns;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.config.AppConfig;
import com.duowan.bbs.login.AccountManagerActivity;
import com.duowan.bbs.standin.ForumServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {

    private ForumServer forum;
    private ForumServer.User alice, bob;

    @Before
    public void setUp() {
        forum = StandIns.forum();
        alice = forum.addUser("alice", 1001, 2);
        bob = forum.addUser("bob", 1002, 1);
        ForumServer.Forum lol = forum.addForum(forum.addGroup("热门游戏"), "英雄联盟");
        forum.follow(bob, lol);
        forum.addThread(lol, bob, "打野心得");
        forum.userPart.setSignature(bob, "一起开黑");
        forum.userPart.setCredits(bob, 120, 30, 2, 5);
        forum.userPart.subscribe(forum.addUser("carol", 1003, 2), bob);
        forum.userPart.subscribe(bob, alice);
        SignIn.as(forum, alice);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Fragment myPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().visible().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("userCenterFragment");
        StandIns.waitFor(() -> text(page.getView(), R.id.tv_nickname).equals("alice"));
        return page;
    }

    @Test
    public void anotherUsersPageShowsTheProfileRefreshesFollowsAndOpensAChat() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserCenterActivity.class)
                .putExtra("com.duowan.bbs.UID", bob.uid);
        UserCenterActivity page = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().visible().get();
        StandIns.waitFor(() -> text(page.getWindow().getDecorView(), R.id.tv_nickname).equals("bob"));
        View view = page.getWindow().getDecorView();
        assertEquals(Arrays.asList("一起开黑", "120", "30", "1", "1", "英雄联盟", "1"), Arrays.asList(text(view, R.id.tv_signature),
                text(view, R.id.tv_jifen), text(view, R.id.tv_money), text(view, R.id.tv_fans_count),
                text(view, R.id.tv_followers_count), text(view, R.id.tv_my_forum), text(view, R.id.tv_post_count)));
        assertEquals("打野心得", text(((LinearLayout) view.findViewById(R.id.ll_posts_list)).getChildAt(0), R.id.tv_post_title));

        forum.userPart.setSignature(bob, "今晚上分");
        ListRows.pullToRefresh(view.findViewById(R.id.refresh_layout));
        StandIns.waitFor(() -> text(view, R.id.tv_signature).equals("今晚上分"));

        view.findViewById(R.id.btn_follow).performClick();
        StandIns.waitFor(() -> text(view, R.id.btn_follow).equals(page.getString(R.string.un_follow)));
        assertEquals(page.getString(R.string.attention_success), ShadowToast.getTextOfLatestToast());
        assertTrue(forum.userPart.subscribes(alice, bob));
        view.findViewById(R.id.btn_follow).performClick();
        StandIns.waitFor(() -> text(view, R.id.btn_follow).equals(page.getString(R.string.follow)));
        assertEquals(page.getString(R.string.attention_cancel_success), ShadowToast.getTextOfLatestToast());
        assertFalse(forum.userPart.subscribes(alice, bob));

        view.findViewById(R.id.ll_send_msg).performClick();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob.uid, chat.getIntExtra("com.duowan.bbs.bbsuid", 0));
        assertEquals("bob", chat.getStringExtra("com.duowan.bbs.username"));
    }

    @Test
    public void eachRowOfMyPageOpensItsScreen() {
        Fragment page = myPage();
        ShadowActivity main = shadowOf(page.getActivity());
        int[] rows = {R.id.rl_my_fans, R.id.rl_my_followers, R.id.rl_my_collections, R.id.rl_my_messages,
                R.id.rl_my_forums, R.id.rl_my_posts, R.id.rl_setting, R.id.rl_my_sign};
        Class<?>[] screens = {FansAndFollowersActivity.class, FansAndFollowersActivity.class, UserCollectionsActivity.class,
                UserMessagesActivity.class, FollowForumsActivity.class, UserThreadsActivity.class, SettingActivity.class,
                WebActivity.class};
        for (int i = 0; i < rows.length; i++) {
            page.getView().findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), main.getNextStartedActivity().getComponent().getClassName());
        }
        page.getView().findViewById(R.id.rl_my_sign).performClick();
        assertEquals(AppConfig.SIGN_CALENDAR_URL, main.getNextStartedActivity().getStringExtra("url"));
        page.getView().findViewById(R.id.rl_my_followers).performClick();
        assertEquals("following", main.getNextStartedActivity().getStringExtra("com.duowan.bbs.TYPE"));
        page.getView().findViewById(R.id.rl_change_user).performClick();
        assertEquals(AccountManagerActivity.class.getName(),
                main.getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aPickedPictureBecomesMyAvatar() throws Exception {
        File picture = File.createTempFile("avatar", ".png");
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", picture);
        Fragment page = myPage();
        ImageView avatar = page.getView().findViewById(R.id.iv_avatar);
        assertEquals(null, avatar.getDrawable());
        page.getView().findViewById(R.id.fl_avatar).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_confirm).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(page.getActivity()).getNextStartedActivityForResult();
        assertEquals(SelectPicActivity.class.getName(), picker.intent.getComponent().getClassName());

        ArrayList<ImageItem> picked = new ArrayList<>(Arrays.asList(new ImageItem(picture.getPath(), false)));
        shadowOf(page.getActivity()).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("selected_pic", picked));
        StandIns.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void anEditedSignatureIsCountedSavedAndShownOnMyPage() {
        forum.userPart.setSignature(alice, "你好");
        Fragment page = myPage();
        page.getView().findViewById(R.id.btn_edit).performClick();
        Intent edit = shadowOf(page.getActivity()).getNextStartedActivity();
        EditUserInfoActivity editor = Robolectric.buildActivity(EditUserInfoActivity.class, edit).setup().get();
        View view = editor.getWindow().getDecorView();
        assertEquals("28", text(view, R.id.tv_signture_length));
        ((EditText) view.findViewById(R.id.et_signture)).setText("新的签名在这里");
        assertEquals("23", text(view, R.id.tv_signture_length));

        view.findViewById(R.id.tv_save).performClick();
        StandIns.waitFor(editor::isFinishing);
        assertEquals("新的签名在这里", forum.userPart.signature(alice));
        assertEquals("新的签名在这里", text(page.getView(), R.id.tv_signature));
    }
}
