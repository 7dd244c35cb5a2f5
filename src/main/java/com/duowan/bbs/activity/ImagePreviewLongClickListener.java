/*
 * Clears the chosen picture in three places: the activity's file, the preview view, and the
 * property stored under tempImageKey.
 */
package com.duowan.bbs.activity;

import android.view.View;

/** A long press on EditPostActivity's picture drops it. */
class ImagePreviewLongClickListener implements View.OnLongClickListener {

    private final EditPostActivity a;

    ImagePreviewLongClickListener(EditPostActivity a) {
        this.a = a;
    }

    @Override
    public boolean onLongClick(View v) {
        a.imageFile = null;
        a.imagePreview.setVisibility(View.GONE);
        a.app.removeProperty(a.tempImageKey);
        // Returning true consumes the long press, so no normal click follows it.
        return true;
    }
}
