package com.duowan.bbs.activity;

import android.view.View;

/** PostActivity's smiley tool shows or hides the smilies. */
class FaceClickListener implements View.OnClickListener {

    private final PostActivity a;

    FaceClickListener(PostActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        PostActivity.toggleEmojiPanel(a);
    }
}
