/*
 * Both pulls call PmActivity.requestNoticePage on the notice handler; they differ only in the
 * mode, 1 for pull down and 3 for pull up.
 */
package com.duowan.bbs.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** PmActivity's notices: pulled down they load anew; pulled up the new ones are added. */
class NoticeListListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    private final PmActivity activity;

    NoticeListListener(PmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        PmActivity.requestNoticePage(activity, activity.noticeHandler, 1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        PmActivity.requestNoticePage(activity, activity.noticeHandler, 3);
    }
}
