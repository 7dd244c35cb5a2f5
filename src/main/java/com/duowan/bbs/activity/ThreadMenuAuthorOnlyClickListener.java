package com.duowan.bbs.activity;

import android.view.View;

/** ThreadView's menu: only the thread author's posts, not all (the two are checked in turn), then page 1 loads. */
class ThreadMenuAuthorOnlyClickListener implements View.OnClickListener {

    private final ThreadView view;
    private final View otherCheck;
    private final View ownCheck;

    ThreadMenuAuthorOnlyClickListener(ThreadView view, View otherCheck, View ownCheck) {
        this.view = view;
        this.otherCheck = otherCheck;
        this.ownCheck = ownCheck;
    }

    @Override
    public void onClick(View v) {
        view.authorOnlyChecked = true;
        view.showAllChecked = false;
        ownCheck.setVisibility(View.VISIBLE);
        otherCheck.setVisibility(View.GONE);
        view.menuPopup.dismiss();
        view.loadThread(view.currentThreadId, view.loadHandler, 1, 0, false);
    }
}
