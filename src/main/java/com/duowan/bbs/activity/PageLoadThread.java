package com.duowan.bbs.activity;

import android.os.Handler;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.model.PageInfo;
import com.duowan.bbs.model.PmListResult;
import com.google.gson.reflect.TypeToken;

/**
 * PmActivity's load of a page of conversations ("chatlist", 20 a page) on its own thread: message
 * `mode` to the handler (arg1 1 when the page had rows), or -1 when it failed.
 */
class PageLoadThread extends Thread {

    private final PmActivity activity;
    private final int page;
    private final int mode;
    private final Handler handler;

    PageLoadThread(PmActivity activity, int page, int mode, Handler handler) {
        this.activity = activity;
        this.page = page;
        this.mode = mode;
        this.handler = handler;
    }

    @Override
    public void run() {
        Rsp<PmListResult> rsp = activity.appContext.getApi("chatlist", new TypeToken<Rsp<PmListResult>>() {}.getType(),
                "start", String.valueOf((page - 1) * 20));
        if (rsp == null || !rsp.isSuccess()) {
            handler.sendEmptyMessage(-1);
            return;
        }
        boolean hasRows = !rsp.Variables.getItems().isEmpty();
        rsp.Variables.setPageInfo(new PageInfo(page, hasRows));
        handler.obtainMessage(mode, hasRows ? 1 : 0, 0, rsp.Variables).sendToTarget();
    }
}
