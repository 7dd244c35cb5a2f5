package com.duowan.bbs.activity;

import android.view.View;

/** ThreadList's refresh button: loads page 1 again, behind the loading view. */
class RefreshClickListener implements View.OnClickListener {

    private final ThreadList list;

    RefreshClickListener(ThreadList list) {
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        list.loadThreads(1, list.loadHandler, 1);
    }
}
