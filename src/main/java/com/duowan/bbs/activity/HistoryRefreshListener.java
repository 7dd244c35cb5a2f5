/*
 * Keeps the page counter on the activity: a pull-down resets it to 1, a pull-up raises it before
 * loading, and both answer through the same handler.
 */
package com.duowan.bbs.activity;

import android.os.Handler;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** The history's pulls: down shows page 1 again, up adds the next page. */
class HistoryRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private final ViewHistoryActivity a;
    private final Handler handler;

    HistoryRefreshListener(ViewHistoryActivity a, Handler handler) {
        this.a = a;
        this.handler = handler;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
        a.currentPage = 1;
        a.loadHistory(1, handler);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
        // Pre-increment: with currentPage 2, the load asks for page 3 and the counter already
        // holds 3.
        a.loadHistory(++a.currentPage, handler);
    }
}
