/*
 * Hands each list-load message of MyThread to MyThread.updateList and returns the resulting
 * PageInfo to the ListLoadHandler base.
 */
package com.duowan.bbs.activity;

import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bbs.adapter.ThreadAdapter;
import com.duowan.bbs.model.PageInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Shows MyThread' page; pageOffset counts the pages that had rows. */
class ThreadResultHandler extends ListLoadHandler {

    ThreadResultHandler(MyThread activity, PullToRefreshListView listView, ThreadAdapter adapter, TextView footerText, ProgressBar footerProgress) {
        super(activity, listView, adapter, footerText, footerProgress);
    }

    @Override
    PageInfo apply(Message msg) {
        // The message's arg1, obj and what are passed on unchanged. The cast assumes the handler
        // was built with a MyThread.
        return MyThread.updateList((MyThread) activity, msg.arg1, msg.obj, msg.what);
    }
}
