package com.duowan.bbs.activity;

import android.view.View;

/** EditPostActivity's smiley toggle and face button: show or hide the smilies. */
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
