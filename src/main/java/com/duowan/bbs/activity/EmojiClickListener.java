package com.duowan.bbs.activity;

import android.view.View;

/** PostActivity's smiley button and smiley tool show or hide the smilies. */
class EmojiClickListener implements View.OnClickListener {

    private final PostActivity a;

    EmojiClickListener(PostActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        PostActivity.toggleEmojiPanel(a);
    }
}
