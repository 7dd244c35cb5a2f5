/*
 * Passes the reply's text field and the italic tag pair to InsertTextListener.
 */
package com.duowan.bbs.activity;

/** PostReplyActivity's italic tool. */
class ReplyItalicListener extends InsertTextListener {

    ReplyItalicListener(PostReplyActivity a) {
        super(a.contentEditText, "[i][/i]");
    }
}
