package com.duowan.bbs.activity;

import android.view.View;

/** PmActivity's back button: as the back key. */
class BackClickListener implements View.OnClickListener {

    private final PmActivity activity;

    BackClickListener(PmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
