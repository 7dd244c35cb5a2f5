package com.duowan.bbs.activity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** At the end of MyReplies' list the next page loads. */
class ReplyScrollListener implements PullToRefreshBase.OnLastItemVisibleListener {

    private final MyReplies activity;

    ReplyScrollListener(MyReplies activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        activity.loadReplies(3, activity.refreshHandler, activity.pageOffset + 1);
    }
}
