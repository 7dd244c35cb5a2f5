package com.duowan.bbs.activity;

import android.view.View;

/** A tap on PostActivity's text hides the smilies. */
class ContentClickListener implements View.OnClickListener {

    private final PostActivity a;

    ContentClickListener(PostActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        a.hideEmojiPanel();
    }
}
