/*
 * Hands PictureHandler the preview view and tempImageKey; picked stores the delivered file on the
 * activity.
 */
package com.duowan.bbs.activity;

import java.io.File;

/** The picture EditPostActivity got. */
class ImageResultHandler extends PictureHandler {

    private final EditPostActivity a;

    ImageResultHandler(EditPostActivity a) {
        super(a.imagePreview, a.tempImageKey);
        this.a = a;
    }

    @Override
    void picked(File file) {
        a.imageFile = file;
    }
}
