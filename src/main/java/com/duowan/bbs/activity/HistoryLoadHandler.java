package com.duowan.bbs.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

/** Shows a page of the history: page 1 replaces the list, a further page adds to it. */
class HistoryLoadHandler extends Handler {

    private final ViewHistoryActivity a;

    HistoryLoadHandler(ViewHistoryActivity a) {
        super(Looper.getMainLooper());
        this.a = a;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            a.historyList.clear();
        }
        a.historyList.addAll((List) msg.obj);
        a.historyAdapter.notifyDataSetChanged();
        a.historyListView.onRefreshComplete();
    }
}
