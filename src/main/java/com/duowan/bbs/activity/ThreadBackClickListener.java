/*
 * Back button in ThreadView: hides the soft keyboard, then closes the thread screen.
 */
package com.duowan.bbs.activity;

import android.view.View;

/** ThreadView: hides the keyboard and closes the thread. */
class ThreadBackClickListener implements View.OnClickListener {

    private final ThreadView view;

    ThreadBackClickListener(ThreadView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // The clicked view's window token identifies the window whose keyboard is hidden.
        view.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        view.finish();
    }
}
