/*
 * Gives PictureHandler PostActivity's photo view and image draft key, and keeps each picked file
 * as the activity's tempImageFile.
 */
package com.duowan.bbs.activity;

import java.io.File;

/** The picture PostActivity got. */
class ActivityResultHandler extends PictureHandler {

    private final PostActivity a;

    ActivityResultHandler(PostActivity a) {
        super(a.photoView, a.imageDraftKey);
        this.a = a;
    }

    @Override
    void picked(File file) {
        a.tempImageFile = file;
    }
}
