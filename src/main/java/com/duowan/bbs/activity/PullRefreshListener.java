/*
 * Routes ThreadList's pull gestures to loadThreads with the shared loadHandler; the last argument,
 * 2 for down and 3 for up, tells the two pulls apart.
 */
package com.duowan.bbs.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** ThreadList's pulls: down loads page 1 again, up loads the next page. */
class PullRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private final ThreadList list;

    PullRefreshListener(ThreadList list) {
        this.list = list;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
        list.loadThreads(1, list.loadHandler, 2);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
        // Asks for the page after currentPage; when currentPage is 3, for example, this loads page
        // 4.
        list.loadThreads(list.currentPage + 1, list.loadHandler, 3);
    }
}
