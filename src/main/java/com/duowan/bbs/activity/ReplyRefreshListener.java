/*
 * Each pull on MyReplies' list calls loadReplies with refreshHandler and page 1; its first
 * argument is 2, where the scroll listener's next-page load uses 3.
 */
package com.duowan.bbs.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** A pull on MyReplies' list loads page 1 anew. */
class ReplyRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

    private final MyReplies activity;

    ReplyRefreshListener(MyReplies activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.loadReplies(2, activity.refreshHandler, 1);
    }
}
