/*
 * Hosts the picture-preview gallery for a calling fragment. start packs the album list, the
 * current selection and a start index into intent extras, and onCreate hands those extras
 * unchanged to one SelectPicGalleryFragment as its arguments. The fragment holds all selection
 * state, and the activity only forwards back presses to it so that a result is set before
 * finishing.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.ImageItem;

import java.util.ArrayList;

public class SelectPicGalleryActivity extends BaseFragmentActivity {
    private SelectPicGalleryFragment galleryFragment;

    public static void start(Fragment fragmentHost, ArrayList<ImageItem> photoItems, ArrayList<ImageItem> selectedPhotos, int position) {
        Intent intent = new Intent(fragmentHost.getActivity(), SelectPicGalleryActivity.class);

        Bundle bundle = new Bundle();
        if (photoItems != null) {
            bundle.putSerializable("album_pic", photoItems);
        }
        if (selectedPhotos != null) {
            bundle.putSerializable("selected_pic", selectedPhotos);
        }
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        // Launched for a result through the fragment, so the host fragment's onActivityResult
        // receives request code 1003 together with the selection list.
        fragmentHost.startActivityForResult(intent, 1003);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_pic_gallery);

        // After recreation the FragmentManager restores the fragment itself, so it is looked up
        // here instead of a second copy being added.
        if (savedInstanceState != null) {
            galleryFragment = (SelectPicGalleryFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            galleryFragment = SelectPicGalleryFragment.newInstance();
            if (getIntent() != null && getIntent().getExtras() != null) {
                galleryFragment.setArguments(getIntent().getExtras());
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, galleryFragment)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity; it still
        // carries the selection list, under RESULT_CANCELED.
        galleryFragment.finishWithResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}
