package com.duowan.bbs.activity;

import android.view.View;

/** ThreadView: the sort button flips the order of the posts and loads page 1. */
class ThreadSortClickListener implements View.OnClickListener {

    private final ThreadView view;

    ThreadSortClickListener(ThreadView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.sortMode = view.sortMode == 1 ? 2 : 1;
        view.sortText.setText(view.sortMode == 1 ? "正序" : "倒序");
        view.loadThread(view.currentThreadId, view.loadHandler, 1, 0, false);
    }
}
