/*
 * Fits MyFavorite's results into ListLoadHandler, which holds the list view, adapter and footer;
 * apply passes the message's obj and what to MyFavorite.applyLoadResult and returns the PageInfo
 * it gets back.
 */
package com.duowan.bbs.activity;

import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bbs.adapter.FollowedForumAdapter;
import com.duowan.bbs.model.PageInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Shows MyFavorite's followed forums. */
class FavoriteLoadHandler extends ListLoadHandler {

    FavoriteLoadHandler(MyFavorite activity, PullToRefreshListView listView, FollowedForumAdapter adapter, TextView footerText, ProgressBar footerProgress) {
        super(activity, listView, adapter, footerText, footerProgress);
    }

    @Override
    PageInfo apply(Message msg) {
        return MyFavorite.applyLoadResult((MyFavorite) activity, msg.obj, msg.what);
    }
}
