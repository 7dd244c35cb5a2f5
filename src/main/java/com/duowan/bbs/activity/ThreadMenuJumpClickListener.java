package com.duowan.bbs.activity;

import android.view.View;

/** ThreadView: the menu's jump entry closes the menu and asks for a page. */
class ThreadMenuJumpClickListener implements View.OnClickListener {

    private final ThreadView view;

    ThreadMenuJumpClickListener(ThreadView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.menuPopup.dismiss();
        ThreadView.showPageJumpDialog(view);
    }
}
