package com.duowan.bbs.activity;

import android.view.View;

/** PostActivity's camera button asks where the picture comes from. */
class CameraClickListener implements View.OnClickListener {

    private final PostActivity a;

    CameraClickListener(PostActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        a.showOptionsDialog(PickImageListener.SOURCES);
    }
}
