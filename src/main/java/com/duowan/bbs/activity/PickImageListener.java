/*
 * Answers the source dialog: item 0 starts the camera with request 1; any other item opens a
 * content picker for images with request 0.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

/** The older editors' picture source: the camera (request 1) or the album (request 0). */
class PickImageListener implements DialogInterface.OnClickListener {

    /**
     * The order matches onClick's which: 0 is the camera, 1 the album.
     */
    static final CharSequence[] SOURCES = {"拍照", "相册"};

    private final Activity activity;

    PickImageListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No output file is given to the camera intent, so its result comes back in the returned
        // Intent.
        activity.startActivityForResult(which == 0 ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), which == 0 ? 1 : 0);
    }
}
