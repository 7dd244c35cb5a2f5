package com.duowan.bbs.activity;

import android.view.View;

/** Index's floating button loads the grid again. */
class ClickViewListener implements View.OnClickListener {

    private final Index index;

    ClickViewListener(Index index) {
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        index.loadWithProgress();
    }
}
