/*
 * Closes the soft keyboard of PmChatActivity's input box on any touch of the conversation.
 */
package com.duowan.bbs.activity;

import android.view.MotionEvent;
import android.view.View;

/** Touching PmChatActivity's conversation hides the keyboard. */
class ChatTouchListener implements View.OnTouchListener {

    private final PmChatActivity activity;

    ChatTouchListener(PmChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.inputMethodManager.hideSoftInputFromWindow(activity.inputEdit.getWindowToken(), 0);
        // Returning false leaves the touch to the list, so scrolling and taps still work.
        return false;
    }
}
