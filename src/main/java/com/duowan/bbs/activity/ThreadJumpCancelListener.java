/*
 * Cancel in ThreadView's page-jump dialog: closes the dialog and hides the keyboard.
 */
package com.duowan.bbs.activity;

import android.content.DialogInterface;

/** ThreadView's jump dialog: cancel closes it and the keyboard. */
class ThreadJumpCancelListener implements DialogInterface.OnClickListener {

    private final ThreadView view;

    ThreadJumpCancelListener(ThreadView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The reply box's window token is used because it belongs to ThreadView's window.
        view.inputMethodManager.hideSoftInputFromWindow(view.replyEditText.getWindowToken(), 0);
    }
}
