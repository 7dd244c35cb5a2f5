/*
 * Gives PictureHandler PostReplyActivity's picture view and tempImageName as the draft key, and
 * keeps each picked file in tempImageFile.
 */
package com.duowan.bbs.activity;

import java.io.File;

/** The picture PostReplyActivity got. */
class PictureLoadedHandler extends PictureHandler {

    private final PostReplyActivity a;

    PictureLoadedHandler(PostReplyActivity a) {
        super(a.pictureView, a.tempImageName);
        this.a = a;
    }

    @Override
    void picked(File file) {
        a.tempImageFile = file;
    }
}
