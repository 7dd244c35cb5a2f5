/*
 * Inserts the picked smiley's text into EditPostActivity's content at the cursor.
 */
package com.duowan.bbs.activity;

import android.view.View;
import android.widget.AdapterView;

/** A smiley picked in EditPostActivity goes in at the cursor. */
class EmojiItemClickListener implements AdapterView.OnItemClickListener {

    private final EditPostActivity a;

    EmojiItemClickListener(EditPostActivity a) {
        this.a = a;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getSelectionStart gives -1 when there is no selection, and Math.max turns that into 0,
        // the start of the text; grid items must be Strings.
        a.contentEdit.getText().insert(Math.max(0, a.contentEdit.getSelectionStart()), (String) parent.getItemAtPosition(position));
    }
}
