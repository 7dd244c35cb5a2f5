package com.duowan.bbs.activity;

import android.view.View;

/** A tap on PostReplyActivity's text closes the smilies for the keyboard. */
class ReplyContentClickListener implements View.OnClickListener {

    private final PostReplyActivity a;

    ReplyContentClickListener(PostReplyActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        if (a.emojiSwitch.getTag() != null) {
            PostReplyActivity.closePanelAndShowKeyboard(a);
        }
    }
}
