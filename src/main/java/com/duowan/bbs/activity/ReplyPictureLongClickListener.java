/*
 * On a long press, forgets the attached picture file, hides its preview and removes the stored
 * property named by tempImageName.
 */
package com.duowan.bbs.activity;

import android.view.View;

/** A long press on PostReplyActivity's picture drops it. */
class ReplyPictureLongClickListener implements View.OnLongClickListener {

    private final PostReplyActivity a;

    ReplyPictureLongClickListener(PostReplyActivity a) {
        this.a = a;
    }

    @Override
    public boolean onLongClick(View v) {
        a.tempImageFile = null;
        a.pictureView.setVisibility(View.GONE);
        a.appContext.removeProperty(a.tempImageName);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
