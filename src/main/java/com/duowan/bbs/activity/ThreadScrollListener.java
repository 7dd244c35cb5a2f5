package com.duowan.bbs.activity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** At the end of MyThread' list the next page loads. */
class ThreadScrollListener implements PullToRefreshBase.OnLastItemVisibleListener {

    private final MyThread activity;

    ThreadScrollListener(MyThread activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        activity.loadThreads(3, activity.refreshHandler, activity.pageOffset + 1);
    }
}
