package com.duowan.bbs.activity;

import android.view.View;

/** PostActivity's picture tool asks where the picture comes from. */
class PicClickListener implements View.OnClickListener {

    private final PostActivity a;

    PicClickListener(PostActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        a.showOptionsDialog(PickImageListener.SOURCES);
    }
}
