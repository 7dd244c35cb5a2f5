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
}
