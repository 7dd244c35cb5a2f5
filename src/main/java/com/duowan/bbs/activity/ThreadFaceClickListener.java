package com.duowan.bbs.activity;

import android.view.View;

/** ThreadView: the smiley button shows the reply panel's other side. */
class ThreadFaceClickListener implements View.OnClickListener {

    private final ThreadView view;

    ThreadFaceClickListener(ThreadView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.viewSwitcher.showNext();
        view.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
