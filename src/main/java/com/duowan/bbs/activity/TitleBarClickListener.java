package com.duowan.bbs.activity;

import android.view.View;

/** A tap on MainBbs's title loads its list again. */
class TitleBarClickListener implements View.OnClickListener {

    private final MainBbs bbs;

    TitleBarClickListener(MainBbs bbs) {
        this.bbs = bbs;
    }

    @Override
    public void onClick(View v) {
        MainBbs.reloadThreads(bbs);
    }
}
