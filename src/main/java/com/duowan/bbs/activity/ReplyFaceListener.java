/*
 * Hands each click to PostReplyActivity.togglePanel, the same call the emoji switch and face
 * layout listeners make.
 */
package com.duowan.bbs.activity;

import android.view.View;

/** PostReplyActivity: shows or hides the smilies. */
class ReplyFaceListener implements View.OnClickListener {

    private final PostReplyActivity a;

    ReplyFaceListener(PostReplyActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        a.togglePanel();
    }
}
