package com.duowan.bbs.activity;

import android.view.View;

/** PostReplyActivity's smiley page button: the first page of smilies. */
class ReplyEmoticonListener implements View.OnClickListener {

    private final PostReplyActivity a;

    ReplyEmoticonListener(PostReplyActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        PostReplyActivity.showEmojiPage(a, 1);
    }
}
