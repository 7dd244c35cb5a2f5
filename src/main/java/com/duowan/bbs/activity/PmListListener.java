/*
 * Forwards the pull gestures of the conversation list to PmActivity.loadPage with the shared
 * pmHandler.
 */
package com.duowan.bbs.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** PmActivity's conversations: pulled down they load page 1 anew, pulled up the next page. */
class PmListListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private final PmActivity activity;

    PmListListener(PmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The first argument is 2 here and 3 for the up pull, which tells the two cases apart; the
        // page is 1, so loading starts over.
        activity.loadPage(2, activity.pmHandler, 1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Asks for the page after pmPage; with pmPage 2, for example, this loads page 3.
        activity.loadPage(3, activity.pmHandler, activity.pmPage + 1);
    }
}
