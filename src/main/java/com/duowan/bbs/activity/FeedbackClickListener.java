/*
 * Each click builds a fresh dialog with an empty text box; only the send button reaches the
 * feedback agent, and cancel just closes the dialog.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.duowan.bbs.R;
import com.umeng.fb.FeedbackAgent;

/** The feedback button: asks for the text and sends it through umeng's feedback. */
class FeedbackClickListener implements View.OnClickListener {

    private final Activity activity;

    FeedbackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The box is final so the send button's callback can read what was typed at the moment it
        // is pressed.
        final EditText text = new EditText(activity);
        new AlertDialog.Builder(activity).setTitle(R.string.setting_feedback).setView(text)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FeedbackAgent agent = new FeedbackAgent(activity);
                        agent.addUserReply(text.getText().toString());
                        // The text is passed on as typed, even when the box is empty.
                        agent.sync();
                    }
                }).setNegativeButton("取消", null).show();
    }
}
