package com.duowan.bbs.activity;

import android.app.Activity;
import android.os.Handler;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.bean.ThreadListData;
import com.duowan.bbs.comm.Rsp;
import com.google.gson.reflect.TypeToken;

/** Loads a forum's thread types ("forumdisplay") for an older editor on its own thread; the handler gets the list, or null. */
class PostLoadThread extends Thread {

    private final int forumId;
    private final Handler handler;

    PostLoadThread(Activity activity, int forumId, Handler handler) {
        this.forumId = forumId;
        this.handler = handler;
    }

    @Override
    public void run() {
        Rsp<ThreadListData> rsp = AppContext.getInstance().getApi("forumdisplay", new TypeToken<Rsp<ThreadListData>>() {}.getType(),
                "fid", String.valueOf(forumId));
        handler.obtainMessage(0, rsp == null || !rsp.isSuccess() ? null : rsp.Variables.getTypes()).sendToTarget();
    }
}
