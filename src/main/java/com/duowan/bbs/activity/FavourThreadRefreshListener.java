/*
 * Turns the list's two pulls into requests on MyFavourThread, both answered through the activity's
 * handler; the activity's requestPage decides which page a pull-up asks for.
 */
package com.duowan.bbs.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** MyFavourThread's list: pulled down it loads page 1 anew, pulled up the next page. */
class FavourThreadRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private final MyFavourThread activity;

    FavourThreadRefreshListener(MyFavourThread activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.startRequest(2, activity.handler, 1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // With requestPage at 3, a pull-up asks for page 4; the first argument, 3, tells this
        // request apart from the pull-down's 2.
        activity.startRequest(3, activity.handler, activity.requestPage + 1);
    }
}
