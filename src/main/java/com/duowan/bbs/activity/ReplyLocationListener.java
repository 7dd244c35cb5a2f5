/*
 * Passes the reply's text field and the location tag pair to InsertTextListener.
 */
package com.duowan.bbs.activity;

/** PostReplyActivity's location tool. */
class ReplyLocationListener extends InsertTextListener {

    ReplyLocationListener(PostReplyActivity a) {
        super(a.contentEditText, "[location][/location]");
    }
}
