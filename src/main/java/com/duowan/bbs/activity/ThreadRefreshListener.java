/*
 * Turns ThreadView's pull gestures into page loads, keeping the target page between 1 and maxPage.
 */
package com.duowan.bbs.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** ThreadView's pulls: down loads the page before (or page 1 again), up the page after. */
class ThreadRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private final ThreadView view;

    ThreadRefreshListener(ThreadView view) {
        this.view = view;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> list) {
        // Math.max keeps the page at least 1, so a pull down on page 1 reloads page 1 instead of
        // asking for page 0.
        view.loadThread(view.currentThreadId, view.loadHandler, Math.max(1, view.currentPage - 1), 0, false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> list) {
        // Math.min caps the page at maxPage: on page 5 of 5, a pull up reloads page 5.
        view.loadThread(view.currentThreadId, view.loadHandler, Math.min(view.maxPage, view.currentPage + 1), 0, false);
    }
}
