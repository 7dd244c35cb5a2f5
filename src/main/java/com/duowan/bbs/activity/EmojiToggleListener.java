package com.duowan.bbs.activity;

import android.view.View;

/** EditPostActivity: shows or hides the smilies. */
class EmojiToggleListener implements View.OnClickListener {

    private final EditPostActivity a;

    EmojiToggleListener(EditPostActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        EditPostActivity.toggleEmojiPanel(a);
    }
}
