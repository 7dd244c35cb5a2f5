/*
 * Turns a tap on a comment into a reply prefix in CommentActivity's input box.
 */
package com.duowan.bbs.activity;

import android.view.View;
import android.widget.AdapterView;

import com.duowan.bbs.comm.ViewThreadVar;

/** A tap on a comment of CommentActivity starts an answer to its author. */
class CommentItemClickListener implements AdapterView.OnItemClickListener {

    private final CommentActivity a;

    CommentItemClickListener(CommentActivity a) {
        this.a = a;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        // Rows of any other type are ignored.
        if (item instanceof ViewThreadVar.ForumComment) {
            // Replaces whatever was typed with a reply prefix naming the comment's author.
            a.inputEditText.setText("回复 " + ((ViewThreadVar.ForumComment) item).author + ":");
            // Puts the cursor at the end, after the colon, so typing continues after the prefix.
            a.inputEditText.setSelection(a.inputEditText.length());
            a.inputEditText.requestFocus();
        }
    }
}
