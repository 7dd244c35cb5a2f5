package com.duowan.bbs.activity;

import android.view.View;

/** PostReplyActivity's picture tool asks where the picture comes from. */
class ReplyPhotoListener implements View.OnClickListener {

    private final PostReplyActivity a;

    ReplyPhotoListener(PostReplyActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        a.showChoiceDialog(PickImageListener.SOURCES);
    }
}
