package com.duowan.bbs.activity;

import android.view.View;

/** ThreadView: the jump button opens the thread's menu. */
class ThreadJumpButtonClickListener implements View.OnClickListener {

    private final ThreadView view;

    ThreadJumpButtonClickListener(ThreadView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        ThreadView.showMoreMenu(view, v);
    }
}
