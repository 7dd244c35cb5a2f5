package com.duowan.bbs.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.duowan.bbs.R;
import com.duowan.bbs.bean.Result;
import com.duowan.bbs.util.UiHelper;

/**
 * Gets ThreadList's loads on the main thread: what = 1 with the page data (arg1 the page or the
 * pages added, arg2 the load type), what = 0 when the forum could not be read.
 */
class LoadHandler extends Handler {

    private final ThreadList list;
    private final ThreadList.ThreadListAdapter adapter;

    LoadHandler(ThreadList list, ThreadList.ThreadListAdapter adapter, ListView listView) {
        super(Looper.getMainLooper());
        this.list = list;
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message msg) {
        list.pullToRefreshList.onRefreshComplete();
        if (msg.what != 1) {
            if (msg.arg2 == 1) {
                list.loadingLayout.setVisibility(android.view.View.GONE);
                list.contentLayout.setVisibility(android.view.View.VISIBLE);
            }
            UiHelper.showToast(list, list.getString(R.string.connect_failed));
            return;
        }
        Result result = ThreadList.handleLoadResult(list, msg.arg1, msg.obj, msg.arg2);
        adapter.notifyDataSetChanged();
        ThreadList.markInitialLoadDone(list);
        if (result != null && !result.OK() && result.getMessage() != null) {
            UiHelper.showToast(list, result.getMessage());
        }
    }
}
