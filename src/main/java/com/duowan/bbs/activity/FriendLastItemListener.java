package com.duowan.bbs.activity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** The last friend in sight: the next page (of 20) is added. */
class FriendLastItemListener implements PullToRefreshBase.OnLastItemVisibleListener {

    private final SelectMyFriends a;

    FriendLastItemListener(SelectMyFriends a) {
        this.a = a;
    }

    @Override
    public void onLastItemVisible() {
        if (a.friends.size() % 20 == 0) {
            a.fetchFriends(a.friends.size() / 20 + 1, a.refreshHandler, 3);
        }
    }
}
