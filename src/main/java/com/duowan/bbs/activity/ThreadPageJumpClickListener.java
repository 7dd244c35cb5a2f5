package com.duowan.bbs.activity;

import android.view.View;

/** ThreadView: the page label asks for a page to jump to. */
class ThreadPageJumpClickListener implements View.OnClickListener {

    private final ThreadView view;

    ThreadPageJumpClickListener(ThreadView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        ThreadView.showPageJumpDialog(view);
    }
}
