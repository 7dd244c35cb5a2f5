package com.duowan.bbs.activity;

import android.view.View;

/** A long press on ThreadView's picture button drops the picture picked. */
class ThreadImageLongClickListener implements View.OnLongClickListener {

    private final ThreadView view;

    ThreadImageLongClickListener(ThreadView view) {
        this.view = view;
    }

    @Override
    public boolean onLongClick(View v) {
        view.tempFile = null;
        view.imagePath = null;
        view.imageButton.setImageDrawable(null);
        return true;
    }
}
