/*
 * Closes ThreadView's menu popup and reloads the page now shown, for the same thread.
 */
package com.duowan.bbs.activity;

import android.view.View;

/** ThreadView: the menu's action loads the page shown again. */
class ThreadMenuActionClickListener implements View.OnClickListener {

    private final ThreadView view;

    ThreadMenuActionClickListener(ThreadView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.menuPopup.dismiss();
        // With pid 0 and findPost false, the load asks for the page alone and does not search for
        // a post.
        view.loadThread(view.currentThreadId, view.loadHandler, view.currentPage, 0, false);
    }
}
