/*
 * Plugs MyFriends into ListLoadHandler: apply closes the loading dialog and lets
 * MyFriends.applyLoadResult merge the message into its list, returning the page info that sets the
 * footer.
 */
package com.duowan.bbs.activity;

import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bbs.adapter.MyFriendsAdapter;
import com.duowan.bbs.model.PageInfo;
import com.duowan.bbs.util.UiHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Shows MyFriends' page; offset counts the pages that had rows. */
class FriendsLoadHandler extends ListLoadHandler {

    FriendsLoadHandler(MyFriends activity, PullToRefreshListView listView, MyFriendsAdapter adapter, TextView footerText, ProgressBar footerProgress) {
        super(activity, listView, adapter, footerText, footerProgress);
    }

    @Override
    PageInfo apply(Message msg) {
        UiHelper.dismissDialog(((MyFriends) activity).loadingDialog);
        // Passes arg1, obj and what, in that order; the base handler accepts a null PageInfo.
        return MyFriends.applyLoadResult((MyFriends) activity, msg.arg1, msg.obj, msg.what);
    }
}
