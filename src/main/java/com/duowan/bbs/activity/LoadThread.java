package com.duowan.bbs.activity;

import android.os.Handler;

import com.duowan.bbs.bean.Result;
import com.duowan.bbs.bean.ThreadListData;
import com.duowan.bbs.comm.Rsp;
import com.google.gson.reflect.TypeToken;

/** Loads a page of ThreadList's forum ("forumdisplay") on its own thread and hands it to the handler. */
class LoadThread extends Thread {

    private final ThreadList list;
    private final int loadType;
    private final int page;
    private final Handler handler;

    LoadThread(ThreadList list, int loadType, int page, Handler handler) {
        this.list = list;
        this.loadType = loadType;
        this.page = page;
        this.handler = handler;
    }

    @Override
    public void run() {
        Rsp<ThreadListData> rsp = list.appContext.getApi("forumdisplay", new TypeToken<Rsp<ThreadListData>>() {}.getType(),
                "fid", String.valueOf(list.forumId), "typeid", String.valueOf(list.typeId), "page", String.valueOf(page));
        if (rsp == null || rsp.Variables == null) {
            handler.obtainMessage(0, 0, loadType).sendToTarget();
            return;
        }
        rsp.Variables.setResult(Result.of(rsp));
        // A further page adds one page to the current one; the others are the page itself.
        handler.obtainMessage(1, loadType == 3 ? (rsp.Variables.getThreads().isEmpty() ? 0 : 1) : page, loadType,
                rsp.Variables).sendToTarget();
    }
}
