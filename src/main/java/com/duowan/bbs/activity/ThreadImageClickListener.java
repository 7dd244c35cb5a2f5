package com.duowan.bbs.activity;

import android.app.AlertDialog;
import android.view.View;

/** ThreadView's picture button: a photo (request 1) or a picture of the album (request 0). */
class ThreadImageClickListener implements View.OnClickListener {

    private final ThreadView view;

    ThreadImageClickListener(ThreadView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(view).setItems(PickImageListener.SOURCES, new PickImageListener(view)).show();
    }
}
