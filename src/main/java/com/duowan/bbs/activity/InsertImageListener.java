package com.duowan.bbs.activity;

import android.view.View;

/** EditPostActivity's picture button asks where the picture comes from. */
class InsertImageListener implements View.OnClickListener {

    private final EditPostActivity a;

    InsertImageListener(EditPostActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        a.showItemDialog(PickImageListener.SOURCES);
    }
}
