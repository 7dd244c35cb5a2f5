package com.duowan.bbs.activity;

import android.view.View;

/** ThreadView: the title scrolls back to the first post. */
class ThreadTitleClickListener implements View.OnClickListener {

    private final ThreadView view;

    ThreadTitleClickListener(ThreadView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.listView.setSelection(0);
    }
}
