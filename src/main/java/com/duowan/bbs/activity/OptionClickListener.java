/*
 * Passes PostActivity to PickImageListener, which starts the camera or album.
 */
package com.duowan.bbs.activity;

/** PostActivity's picture source. */
class OptionClickListener extends PickImageListener {

    OptionClickListener(PostActivity a) {
        super(a);
    }
}
