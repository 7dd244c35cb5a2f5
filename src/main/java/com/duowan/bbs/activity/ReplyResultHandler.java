/*
 * Plugs MyReplies into ListLoadHandler: apply hands the message's arg1, obj and what to
 * MyReplies.updateList and returns the PageInfo it yields.
 */
package com.duowan.bbs.activity;

import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bbs.adapter.ReplyAdapter;
import com.duowan.bbs.model.PageInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Shows MyReplies' page; pageOffset counts the pages that had rows. */
class ReplyResultHandler extends ListLoadHandler {

    ReplyResultHandler(MyReplies activity, PullToRefreshListView listView, ReplyAdapter adapter, TextView footerText, ProgressBar footerProgress) {
        super(activity, listView, adapter, footerText, footerProgress);
    }

    @Override
    PageInfo apply(Message msg) {
        // The cast relies on the activity being MyReplies, which the constructor's parameter type
        // ensures.
        return MyReplies.updateList((MyReplies) activity, msg.arg1, msg.obj, msg.what);
    }
}
