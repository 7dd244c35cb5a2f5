package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.SettingsPrefs;
import com.duowan.bbs.StandIns;
import com.duowan.bbs.login.CurrentUserHolder;
import com.duowan.bbs.standin.ForumServer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The older personal screens: More*, My*, a user's info, own info, and private messages. */
@RunWith(RobolectricTestRunner.class)
public class OldPersonalScreensTest {

    private ForumServer forum;
    private ForumServer.User alice;
    private ForumServer.User bob;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        forum = StandIns.forum();
        alice = forum.addUser("alice", 1001, 2);
        bob = forum.addUser("bob", 1002, 1);
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getClassName().replace("com.duowan.bbs.activity.", "");
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void moreShowsTheUserAndTheCacheOpensEachRowAndLogsOut() throws IOException {
        SignIn.as(forum, alice);
        new FileOutputStream(new File(AppContext.getInstance().getCachePath(), "page")).write(new byte[2048]);
        MoreActivity more = launch(MoreActivity.class, new Intent());
        assertEquals("alice", text(more, R.id.user_name));
        assertEquals("退出登录", text(more, R.id.logout_button));
        StandIns.waitFor(() -> text(more, R.id.more_cache_size).equals("2.00KB"));
        more.findViewById(R.id.cache_layout).performClick();
        confirm();
        StandIns.waitFor(() -> text(more, R.id.more_cache_size).equals("0B"));

        int[] rows = {R.id.profile_layout, R.id.more_header_layout, R.id.settings_layout, R.id.about_layout};
        String[] screens = {"MoreAccountProfile", "MoreImageQuality", "MoreThreadView", "About"};
        for (int i = 0; i < rows.length; i++) {
            more.findViewById(rows[i]).performClick();
            assertEquals(screens[i], started(more));
        }
        more.findViewById(R.id.image_layout).performClick();
        assertEquals("未开启", text(more, R.id.more_image_status));
        assertEquals("no", AppContext.getInstance().getImageQuality());

        more.findViewById(R.id.logout_button).performClick();
        assertFalse(CurrentUserHolder.getCurrentUser().isLoggedIn());
        assertEquals("当前未登录", text(more, R.id.user_name));
        assertEquals("登录", text(more, R.id.logout_button));
        more.findViewById(R.id.logout_button).performClick();
        assertEquals("LoginActivity", started(more));
    }

    @Test
    public void accountManageListsTheSavedAccountsSwitchesDeletesAndAdds() {
        SignIn.as(forum, alice);
        SignIn.as(forum, bob);
        MoreAccountManage manage = launch(MoreAccountManage.class, new Intent());
        ListView list = manage.findViewById(R.id.accountListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("bob(当前)", ((TextView) ((LinearLayout) list.getAdapter().getView(1, null, list)).getChildAt(0)).getText().toString());

        list.performItemClick(null, 0, 0);
        assertEquals(alice.uid, CurrentUserHolder.getCurrentUser().getUserId());
        assertEquals("已切换到alice", ShadowToast.getTextOfLatestToast());

        LinearLayout bobRow = (LinearLayout) list.getAdapter().getView(1, null, list);
        bobRow.getChildAt(1).performClick();
        manage.findViewById(R.id.btn_delete_account).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("alice(当前)", ((TextView) ((LinearLayout) list.getAdapter().getView(0, null, list)).getChildAt(0)).getText().toString());

        manage.findViewById(R.id.btn_add_account).performClick();
        Intent login = shadowOf(manage).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(5, login.getIntExtra("LOGINTYPE", 0));
    }

    private static void writePicture(Uri uri, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(uri.getPath())) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void accountProfileUploadsACroppedCameraPictureAndTheNickname() throws IOException {
        SignIn.as(forum, alice);
        MoreAccountProfile profile = launch(MoreAccountProfile.class, new Intent());
        assertEquals("alice", text(profile, R.id.username));
        StandIns.waitFor(() -> text(profile, R.id.nickname).equals("alice"));

        profile.findViewById(R.id.avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(photo, 800);
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo, crop.getData());
        assertEquals(200, crop.getIntExtra("outputX", 0));
        writePicture(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 200);
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        ImageView avatar = profile.findViewById(R.id.avatar);
        assertEquals(200, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());

        profile.findViewById(R.id.nickname).performClick();
        ((EditText) profile.findViewById(R.id.name_edit)).setText("Ally");
        profile.findViewById(R.id.save_button).performClick();
        StandIns.waitFor(() -> "资料已更新".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Ally", forum.oldUserPart.nickname(alice));
        assertTrue(forum.oldUserPart.avatarSize(alice) > 0);
        assertEquals("Ally", text(profile, R.id.nickname));
        assertTrue(AppContext.needRefresh);
    }

    private static boolean checked(Activity activity, int id) {
        return ((ImageView) activity.findViewById(id)).getDrawable() != null;
    }

    @Test
    public void settingChoicesAreSavedMarkedAndReadBack() {
        MoreFontSize font = launch(MoreFontSize.class, new Intent());
        assertTrue(checked(font, R.id.font_size_mid_check));
        font.findViewById(R.id.font_size_big_layout).performClick();
        assertTrue(checked(font, R.id.font_size_big_check));
        assertFalse(checked(font, R.id.font_size_mid_check));
        assertEquals(1.15f, SettingsPrefs.getFontScale(), 0.001f);
        assertTrue(checked(launch(MoreFontSize.class, new Intent()), R.id.font_size_big_check));

        MoreImageQuality quality = launch(MoreImageQuality.class, new Intent());
        assertTrue(checked(quality, R.id.image_quality_auto_check));
        quality.findViewById(R.id.image_quality_low_layout).performClick();
        assertEquals("http://x/a.jpg.thumb.jpg", SettingsPrefs.getCompressedImageUrl("http://x/a.jpg"));
        quality.findViewById(R.id.image_quality_none_layout).performClick();
        assertFalse(AppContext.getInstance().isImageLoadEnabled());
        assertTrue(checked(launch(MoreImageQuality.class, new Intent()), R.id.image_quality_none_check));

        MoreAvatar avatar = launch(MoreAvatar.class, new Intent());
        assertTrue(checked(avatar, R.id.avatar_always_check));
        avatar.findViewById(R.id.avatar_wifi_layout).performClick();
        assertTrue(checked(launch(MoreAvatar.class, new Intent()), R.id.avatar_wifi_check));

        MoreSummary summary = launch(MoreSummary.class, new Intent());
        summary.findViewById(R.id.summary_never_layout).performClick();
        assertFalse(checked(summary, R.id.summary_always_check));
        assertEquals("none", AppContext.getInstance().getSummarySetting());
        assertTrue(checked(launch(MoreSummary.class, new Intent()), R.id.summary_never_check));
    }

    /** The texts of a pull list's rows. */
    private static List<String> rows(PullToRefreshListView list) {
        ListView view = list.getRefreshableView();
        List<String> rows = new ArrayList<>();
        for (int i = view.getHeaderViewsCount(); i < view.getAdapter().getCount() - view.getFooterViewsCount(); i++) {
            rows.add(((TextView) view.getAdapter().getView(i, null, view)).getText().toString());
        }
        return rows;
    }

    private static void tapRow(PullToRefreshListView list, int row) {
        ListView view = list.getRefreshableView();
        view.performItemClick(null, view.getHeaderViewsCount() + row, 0);
    }

    /** The end of a pull (down, or up), as the list's library calls its listener then. */
    @SuppressWarnings("unchecked")
    private static void pull(PullToRefreshListView list, boolean down) throws ReflectiveOperationException {
        Field one = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        Field two = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        one.setAccessible(true);
        two.setAccessible(true);
        if (one.get(list) != null) {
            ((PullToRefreshBase.OnRefreshListener<ListView>) one.get(list)).onRefresh(list);
        } else if (down) {
            ((PullToRefreshBase.OnRefreshListener2<ListView>) two.get(list)).onPullDownToRefresh(list);
        } else {
            ((PullToRefreshBase.OnRefreshListener2<ListView>) two.get(list)).onPullUpToRefresh(list);
        }
    }

    /** The list scrolled to its last row and stopped, as its view reports it. */
    private static void scrollToEnd(PullToRefreshListView list) {
        ListView view = list.getRefreshableView();
        int count = view.getAdapter().getCount();
        list.onScroll(view, 0, count, count);
        list.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void myFavoriteListsTheFollowedForumsUnfollowsTheSelectedAndOpensOne() {
        ForumServer.Forum group = forum.addGroup("Games");
        ForumServer.Forum chess = forum.addForum(group, "Chess");
        forum.follow(alice, chess);
        forum.follow(alice, forum.addForum(group, "Go"));
        forum.follow(alice, forum.addForum(group, "Poker"));
        forum.follow(bob, chess);
        SignIn.as(forum, alice);
        MyFavorite mine = launch(MyFavorite.class, new Intent().putExtra("uid", alice.uid));
        assertEquals("我关注的板块", text(mine, R.id.title_label));
        PullToRefreshListView list = mine.findViewById(R.id.list);
        StandIns.waitFor(() -> rows(list).size() == 3);

        mine.findViewById(R.id.edit).performClick();
        tapRow(list, 0);
        tapRow(list, 2);
        mine.findViewById(R.id.delete).performClick();
        StandIns.waitFor(() -> rows(list).size() == 1);
        assertEquals("Go", rows(list).get(0));
        mine.findViewById(R.id.edit).performClick();
        tapRow(list, 0);
        Intent opened = shadowOf(mine).getNextStartedActivity();
        assertEquals("com.duowan.bbs.activity.ThreadList", opened.getComponent().getClassName());
        assertEquals(String.valueOf(chess.fid + 1), opened.getStringExtra("fid"));

        MyFavorite bobs = launch(MyFavorite.class, new Intent().putExtra("uid", bob.uid));
        assertEquals("TA关注的板块", text(bobs, R.id.title_label));
        assertEquals(android.view.View.GONE, bobs.findViewById(R.id.edit).getVisibility());
        StandIns.waitFor(() -> rows(bobs.findViewById(R.id.list)).equals(java.util.Arrays.asList("Chess")));
    }

    /**
     * A user's list: the first page, the next page after a new row moved the list on (no row
     * twice), a pull for page 1 anew, and a tap on a row.
     */
    private void pagesWithoutRepeats(Class<? extends Activity> type, int listId, Runnable add, boolean pullUp,
                                     String opened, String extra, int value) throws ReflectiveOperationException {
        for (int i = 0; i < 12; i++) {
            add.run();
        }
        Activity screen = launch(type, new Intent().putExtra("uid", alice.uid));
        PullToRefreshListView list = screen.findViewById(listId);
        StandIns.waitFor(() -> rows(list).size() == 10);
        add.run();
        if (pullUp) {
            pull(list, false);
        } else {
            scrollToEnd(list);
        }
        StandIns.waitFor(() -> rows(list).size() > 10);
        assertEquals(rows(list).size(), new HashSet<>(rows(list)).size());
        assertTrue(rows(list).size() >= 12);
        pull(list, true);
        StandIns.waitFor(() -> rows(list).size() == 10);
        if (pullUp) {
            tapRow(list, 0);
        } else {
            ListView view = list.getRefreshableView();
            view.getAdapter().getView(view.getHeaderViewsCount(), null, view).performClick();
        }
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(opened, intent.getComponent().getClassName());
        assertEquals(value, intent.getIntExtra(extra, 0));
    }

    @Test
    public void aUsersListsPageWithoutRepeatsRefreshAndOpenTheirRows() throws ReflectiveOperationException {
        SignIn.as(forum, alice);
        ForumServer.Forum chess = forum.addForum(forum.addGroup("Games"), "Chess");
        int[] next = {0};
        pagesWithoutRepeats(MyFavourThread.class, R.id.favour_thread_list,
                () -> forum.oldUserPart.favour(alice, forum.addThread(chess, bob, "Fav" + next[0]++)), true,
                "com.duowan.bbs.activity.ThreadView", "tid", 13);
        pagesWithoutRepeats(MyThread.class, R.id.thread_list, () -> forum.addThread(chess, alice, "Mine" + next[0]++), false,
                "com.duowan.bbs.activity.ThreadView", "tid", 26);
        pagesWithoutRepeats(MyReplies.class, R.id.reply_list,
                () -> forum.oldUserPart.reply(alice, forum.addThread(chess, bob, "Talk" + next[0]++), "Me too"), false,
                "com.duowan.bbs.activity.ThreadView", "pid", 13);
        pagesWithoutRepeats(MyFriends.class, R.id.friend_list,
                () -> forum.oldUserPart.befriend(alice, forum.addUser("friend" + next[0]++, 2000 + next[0], 1)), true,
                UserInfoActivity.class.getName(), "uid", 3);
    }
}
