/*
 * Handles keys in ThreadView's reply box. Enter triggers the send button, and Back, while a reply
 * is open, hides the bottom panel and drops the focus.
 */
package com.duowan.bbs.activity;

import android.view.KeyEvent;
import android.view.View;

/** In ThreadView's reply box, Enter sends and Back closes the panel. */
class ThreadReplyKeyListener implements View.OnKeyListener {

    private final ThreadView view;

    ThreadReplyKeyListener(ThreadView view) {
        this.view = view;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down events act, so one press is handled once and not again on release.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // performClick runs whatever click listener the send button has, as a tap would.
            view.sendButton.performClick();
            return true;
        }
        // Back outside a reply returns false, so the key goes on to its usual handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && view.isReplying) {
            view.bottomPanel.setVisibility(View.GONE);
            view.replyEditText.clearFocus();
            return true;
        }
        return false;
    }
}
