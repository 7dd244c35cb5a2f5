package com.duowan.bbs.activity;

import android.os.Handler;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.ViewThreadVar;
import com.google.gson.reflect.TypeToken;

/** Loads, on its own thread, the page of the thread ("viewthread") that holds the post answered; the handler gets it, or null. */
class PostDetailThread extends Thread {

    private final int tid;
    private final int pid;
    private final Handler handler;

    PostDetailThread(android.app.Activity activity, int tid, int pid, Handler handler) {
        this.tid = tid;
        this.pid = pid;
        this.handler = handler;
    }

    @Override
    public void run() {
        Rsp<ViewThreadVar> rsp = AppContext.getInstance().getApi("viewthread", new TypeToken<Rsp<ViewThreadVar>>() {}.getType(),
                "tid", String.valueOf(tid), "pid", String.valueOf(pid));
        handler.obtainMessage(pid, rsp == null || !rsp.isSuccess() ? null : rsp.Variables).sendToTarget();
    }
}
