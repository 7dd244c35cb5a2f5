package com.duowan.bbs.activity;

import android.os.Handler;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.event.CommentListEvent;
import com.google.gson.reflect.TypeToken;

/**
 * Loads a page of a post's comments ("postcomments") on its own thread; the handler gets them
 * (what 1, arg1 the page, arg2 the load type: 1 replaces, 2 adds), or what 0 with the message.
 */
class LoadCommentsThread extends Thread {

    private final int tid;
    private final int pid;
    private final int page;
    private final int type;
    private final Handler handler;

    LoadCommentsThread(CommentActivity a, int tid, int pid, int page, int type, Handler handler) {
        this.tid = tid;
        this.pid = pid;
        this.page = page;
        this.type = type;
        this.handler = handler;
    }

    @Override
    public void run() {
        Rsp<CommentListEvent.Result> rsp = AppContext.getInstance().getApi("postcomments",
                new TypeToken<Rsp<CommentListEvent.Result>>() {}.getType(),
                "tid", String.valueOf(tid), "pid", String.valueOf(pid), "page", String.valueOf(page));
        if (rsp == null || !rsp.isSuccess() || rsp.Variables.list == null) {
            handler.obtainMessage(0, page, type, rsp == null || rsp.Message == null ? "网络连接失败" : rsp.Message.messagestr).sendToTarget();
        } else {
            handler.obtainMessage(1, page, type, rsp.Variables.list).sendToTarget();
        }
    }
}
