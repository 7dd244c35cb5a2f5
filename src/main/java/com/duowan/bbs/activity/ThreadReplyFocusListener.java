package com.duowan.bbs.activity;

import android.view.View;

/** While ThreadView's reply box has the focus, its panel shows. */
class ThreadReplyFocusListener implements View.OnFocusChangeListener {

    private final ThreadView view;

    ThreadReplyFocusListener(ThreadView view) {
        this.view = view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        view.isReplying = hasFocus;
        if (hasFocus) {
            view.bottomPanel.setVisibility(View.VISIBLE);
        }
    }
}
