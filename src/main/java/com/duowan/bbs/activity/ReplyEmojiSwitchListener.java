/*
 * Hands each click to PostReplyActivity.togglePanel, the same call the two face listeners make.
 */
package com.duowan.bbs.activity;

import android.view.View;

/** PostReplyActivity: shows or hides the smilies. */
class ReplyEmojiSwitchListener implements View.OnClickListener {

    private final PostReplyActivity a;

    ReplyEmojiSwitchListener(PostReplyActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        a.togglePanel();
    }
}
