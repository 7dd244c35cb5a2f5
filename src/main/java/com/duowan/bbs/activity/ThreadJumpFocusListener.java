package com.duowan.bbs.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** The page box of ThreadView's jump dialog brings the keyboard up. */
class ThreadJumpFocusListener implements View.OnFocusChangeListener {

    private final ThreadView view;

    ThreadJumpFocusListener(ThreadView view) {
        this.view = view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            view.inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
