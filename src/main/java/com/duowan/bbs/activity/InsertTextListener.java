package com.duowan.bbs.activity;

import android.view.View;
import android.widget.EditText;

/** An older editor's tool: puts its text (BBCode) at the cursor of the text box. */
class InsertTextListener implements View.OnClickListener {

    private final EditText edit;
    private final String text;

    InsertTextListener(EditText edit, String text) {
        this.edit = edit;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        edit.getText().insert(Math.max(0, edit.getSelectionStart()), text);
    }
}
