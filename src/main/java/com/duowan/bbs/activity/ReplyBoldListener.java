/*
 * Passes the reply's text field and the bold tag pair to InsertTextListener.
 */
package com.duowan.bbs.activity;

/** PostReplyActivity's bold tool. */
class ReplyBoldListener extends InsertTextListener {

    ReplyBoldListener(PostReplyActivity a) {
        super(a.contentEditText, "[b][/b]");
    }
}
