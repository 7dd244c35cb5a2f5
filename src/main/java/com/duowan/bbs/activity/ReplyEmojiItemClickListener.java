/*
 * Inserts the tapped item's string into the reply text at the cursor.
 */
package com.duowan.bbs.activity;

import android.view.View;
import android.widget.AdapterView;

/** A smiley picked in PostReplyActivity goes in at the cursor. */
class ReplyEmojiItemClickListener implements AdapterView.OnItemClickListener {

    private final PostReplyActivity a;

    ReplyEmojiItemClickListener(PostReplyActivity a) {
        this.a = a;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getSelectionStart gives -1 when the field has no cursor; Math.max turns that into 0, so
        // the text goes at the start. Items must be Strings.
        a.contentEditText.getText().insert(Math.max(0, a.contentEditText.getSelectionStart()), (String) parent.getItemAtPosition(position));
    }
}
