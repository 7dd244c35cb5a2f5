/*
 * Hides the keyboard and the reply panel whenever ThreadView's post list is touched.
 */
package com.duowan.bbs.activity;

import android.view.MotionEvent;
import android.view.View;

/** Touching ThreadView's posts hides the keyboard and the reply panel. */
class ThreadListTouchListener implements View.OnTouchListener {

    private final ThreadView view;

    ThreadListTouchListener(ThreadView view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        view.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        view.bottomPanel.setVisibility(View.GONE);
        // Returns false so the list still scrolls and handles its own clicks.
        return false;
    }
}
