package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.StandIns;
import com.duowan.bbs.comm.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectPicActivityTest {

    private List<String> pictures;

    @Before
    public void setUp() {
        pictures = StandIns.pictures(new File(RuntimeEnvironment.getApplication().getCacheDir(), "Camera"), 12);
    }

    static SelectPicActivity open(ArrayList<ImageItem> selected) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPicActivity.class);
        if (selected != null) {
            intent.putExtra("selected_pic", selected);
        }
        return Robolectric.buildActivity(SelectPicActivity.class, intent).setup().visible().get();
    }

    /** The grid's tile at the position (0: the camera). */
    static android.view.View tile(Activity picker, int position) {
        RecyclerView grid = picker.findViewById(R.id.pic_recycler_view);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @SuppressWarnings("unchecked")
    static ArrayList<ImageItem> selected(Intent result) {
        return (ArrayList<ImageItem>) result.getSerializableExtra("selected_pic");
    }

    @Test
    public void picksUpToTenNewestFirstPreviewsDeselectsMarksOriginalAndConfirms() {
        SelectPicActivity picker = open(new ArrayList<ImageItem>());
        assertEquals("所有图片", ((TextView) picker.findViewById(R.id.tv_title)).getText().toString());
        for (int i = 1; i <= 11; i++) {
            tile(picker, i).findViewById(R.id.iv_check).performClick();
        }
        assertEquals("最多选择10张", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(10/10)", ((TextView) picker.findViewById(R.id.btn_comfirm)).getText().toString());

        tile(picker, 1).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(picker).getNextStartedActivityForResult();
        SelectPicGalleryActivity gallery = Robolectric.buildActivity(SelectPicGalleryActivity.class, preview.intent)
                .setup().get();
        gallery.findViewById(R.id.btn_select).performClick();
        ((ViewPager) gallery.findViewById(R.id.view_pager)).setCurrentItem(1);
        gallery.findViewById(R.id.btn_origin).performClick();
        assertEquals("完成(9/10)", ((TextView) gallery.findViewById(R.id.btn_comfirm)).getText().toString());
        gallery.findViewById(R.id.btn_comfirm).performClick();
        assertTrue(gallery.isFinishing());

        shadowOf(picker).receiveResult(preview.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<ImageItem> result = selected(shadowOf(picker).getResultIntent());
        assertEquals(pictures.subList(1, 10).toString(), paths(result).toString());
        assertTrue(result.get(0).isOriginal);
        assertEquals(false, result.get(1).isOriginal);
    }

    @Test
    public void singleModeReturnsOnePictureOrACameraPhoto() throws Exception {
        SelectPicActivity picker = open(null);
        tile(picker, 2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(pictures.subList(1, 2), paths(selected(shadowOf(picker).getResultIntent())));

        SelectPicActivity camera = open(null);
        tile(camera, 0).performClick();
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(new File(pictures.get(0)).toPath(), photo.toPath());
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        assertEquals(List.of(photo.getAbsolutePath()), paths(selected(shadowOf(camera).getResultIntent())));
    }

    static List<String> paths(List<ImageItem> items) {
        List<String> paths = new ArrayList<>();
        for (ImageItem item : items) {
            paths.add(item.path);
        }
        return paths;
    }
}
