/*
 * Fits MyFavourThread's page results into ListLoadHandler; apply records the page, then passes
 * arg1, obj and what to MyFavourThread.applyLoadResult for the PageInfo.
 */
package com.duowan.bbs.activity;

import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bbs.adapter.FavouriteThreadAdapter;
import com.duowan.bbs.model.PageInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Shows MyFavourThread's page; the page asked next follows the last one that had rows. */
class FavourThreadLoadHandler extends ListLoadHandler {

    FavourThreadLoadHandler(MyFavourThread activity, PullToRefreshListView listView, FavouriteThreadAdapter adapter, TextView footerText, ProgressBar footerProgress) {
        super(activity, listView, adapter, footerText, footerProgress);
    }

    @Override
    PageInfo apply(Message msg) {
        MyFavourThread host = (MyFavourThread) activity;
        // Only arg1 above 0 moves requestPage to arg2; after page 4 had rows, an empty page 5
        // leaves requestPage at 4.
        if (msg.arg1 > 0) {
            host.requestPage = msg.arg2;
        }
        return MyFavourThread.applyLoadResult(host, msg.arg1, msg.obj, msg.what);
    }
}
