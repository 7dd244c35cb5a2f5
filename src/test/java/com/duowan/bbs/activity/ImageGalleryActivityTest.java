package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.StandIns;
import com.duowan.bbs.standin.ForumServer;
import com.duowan.bbs.util.bbcode.BBCodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageGalleryActivityTest {

    /** The width of the picture the gallery shows on its current page, 0 while none. */
    private static int shownWidth(ImageGalleryActivity gallery) {
        ViewPager pager = gallery.findViewById(R.id.image_gallery_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                Drawable drawable = ((ImageView) page.findViewById(R.id.image_gallery_page_image)).getDrawable();
                return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : 0;
            }
        }
        return 0;
    }

    @Test
    public void showsAPostsPicturesSwipesLoadsTheOriginalAndSaves() throws Exception {
        ForumServer forum = StandIns.forum();
        ForumServer.User alice = forum.addUser("alice", 1001, 2);
        ForumServer.ForumThread thread = forum.addThread(forum.addForum(forum.addGroup("热门游戏"), "英雄联盟"), alice, "截图");
        int first = forum.threadPart.addPicture(ThreadActivityTest.picture(40, 30));
        int second = forum.threadPart.addPicture(ThreadActivityTest.picture(60, 20));
        forum.threadPart.addPost(thread, alice, "两张[attach]" + first + "[/attach][attach]" + second + "[/attach]",
                Arrays.asList(first, second));
        ThreadActivity activity = Robolectric.buildActivity(ThreadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ThreadActivity.class).putExtra("com.duowan.bbs.TID", thread.tid))
                .setup().visible().get();
        BBCodeView content = ThreadActivityTest.row(activity, "两张\uFFFC\uFFFC").findViewById(R.id.post_content);
        ((Spanned) content.getText()).getSpans(0, content.getText().length(), ClickableSpan.class)[0].onClick(content);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), intent.getComponent().getClassName());

        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().visible().get();
        StandIns.waitFor(() -> shownWidth(gallery) == 20);
        assertEquals("1/2", ((TextView) gallery.findViewById(R.id.image_gallery_page)).getText().toString());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.btn_origin).getVisibility());
        gallery.findViewById(R.id.btn_origin).performClick();
        StandIns.waitFor(() -> shownWidth(gallery) == 40);
        assertEquals(View.GONE, gallery.findViewById(R.id.btn_origin).getVisibility());

        ((ViewPager) gallery.findViewById(R.id.image_gallery_view_pager)).setCurrentItem(1, false);
        StandIns.waitFor(() -> shownWidth(gallery) == 30);
        assertEquals("2/2", ((TextView) gallery.findViewById(R.id.image_gallery_page)).getText().toString());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        gallery.findViewById(R.id.image_gallery_save).performClick();
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "duowanbbs");
        StandIns.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(gallery.getString(R.string.image_gallery_saved_to, directory.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
        File[] saved = directory.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
    }
}
