package com.duowan.bbs.activity;

import android.os.Handler;

import java.util.List;

/** Reads a page (10 threads) of the history of viewed threads on its own thread; the handler gets it (what: the page). */
class HistoryLoadThread extends Thread {

    private final ViewHistoryActivity a;
    private final int page;
    private final Handler handler;

    HistoryLoadThread(ViewHistoryActivity a, int page, Handler handler) {
        this.a = a;
        this.page = page;
        this.handler = handler;
    }

    @Override
    public void run() {
        List<String> history = a.appContext.getViewHistory();
        handler.obtainMessage(page, history.subList(Math.min(history.size(), (page - 1) * 10), Math.min(history.size(), page * 10)))
                .sendToTarget();
    }
}
