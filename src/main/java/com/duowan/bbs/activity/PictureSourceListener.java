/*
 * Passes PostReplyActivity to PickImageListener, which starts the camera or album.
 */
package com.duowan.bbs.activity;

/** PostReplyActivity's picture source. */
class PictureSourceListener extends PickImageListener {

    PictureSourceListener(PostReplyActivity a) {
        super(a);
    }
}
