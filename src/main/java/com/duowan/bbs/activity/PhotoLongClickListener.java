/*
 * Drops the picture: clears the file to send, hides its preview and removes its draft key, then
 * returns true so no click follows.
 */
package com.duowan.bbs.activity;

import android.view.View;

/** A long press on PostActivity's picture drops it. */
class PhotoLongClickListener implements View.OnLongClickListener {

    private final PostActivity a;

    PhotoLongClickListener(PostActivity a) {
        this.a = a;
    }

    @Override
    public boolean onLongClick(View v) {
        a.tempImageFile = null;
        a.photoView.setVisibility(View.GONE);
        a.appContext.removeProperty(a.imageDraftKey);
        return true;
    }
}
