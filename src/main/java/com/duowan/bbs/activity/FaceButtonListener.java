package com.duowan.bbs.activity;

import android.view.View;

/** EditPostActivity: shows or hides the smilies. */
class FaceButtonListener implements View.OnClickListener {

    private final EditPostActivity a;

    FaceButtonListener(EditPostActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        EditPostActivity.toggleEmojiPanel(a);
    }
}
