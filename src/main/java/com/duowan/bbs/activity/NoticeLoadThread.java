/*
 * Fetches the notice list in one request with no paging argument. Success sends what = mode, arg1
 * = 1 and the result as obj; failure sends a bare -1, which LoadResultHandler reads as no network.
 */
package com.duowan.bbs.activity;

import android.os.Handler;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.model.NoticeListResult;
import com.duowan.bbs.model.PageInfo;
import com.google.gson.reflect.TypeToken;

/** PmActivity's load of the notices ("noticelist") on its own thread: message `mode` to the handler, or -1. */
class NoticeLoadThread extends Thread {

    private final PmActivity activity;
    private final int mode;
    private final Handler handler;

    NoticeLoadThread(PmActivity activity, int mode, Handler handler) {
        this.activity = activity;
        this.mode = mode;
        this.handler = handler;
    }

    @Override
    public void run() {
        Rsp<NoticeListResult> rsp = activity.appContext.getApi("noticelist", new TypeToken<Rsp<NoticeListResult>>() {}.getType());
        // No reply and an unsuccessful reply are handled alike.
        if (rsp == null || !rsp.isSuccess()) {
            handler.sendEmptyMessage(-1);
            return;
        }
        // Every load, pull up included, marks the result as page 1 with the flag false.
        rsp.Variables.setPageInfo(new PageInfo(1, false));
        handler.obtainMessage(mode, 1, 0, rsp.Variables).sendToTarget();
    }
}
