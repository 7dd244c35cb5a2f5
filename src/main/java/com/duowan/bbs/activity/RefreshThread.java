package com.duowan.bbs.activity;

import android.os.Handler;

import com.duowan.bbs.comm.Rsp;
import com.google.gson.reflect.TypeToken;

/** Asks the forum, on its own thread, whom it knows as signed in; the uid goes to the handler. */
class RefreshThread extends Thread {

    private final ThreadList list;
    private final Handler handler;

    RefreshThread(ThreadList list, Handler handler) {
        this.list = list;
        this.handler = handler;
    }

    @Override
    public void run() {
        Rsp<Rsp.Variables> rsp = list.appContext.getApi("checknotice", new TypeToken<Rsp<Rsp.Variables>>() {}.getType());
        if (rsp != null && rsp.Variables != null) {
            handler.obtainMessage(1, rsp.Variables.member_uid, 0).sendToTarget();
        }
    }
}
