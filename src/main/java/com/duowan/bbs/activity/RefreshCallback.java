package com.duowan.bbs.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** When the forum knows another user than the list was loaded for, the list loads again on its next resume. */
class RefreshCallback extends Handler {

    private final ThreadList list;

    RefreshCallback(ThreadList list) {
        super(Looper.getMainLooper());
        this.list = list;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.arg1 != list.appContext.getLoginUid()) {
            ThreadList.markNeedsReload(list);
            ThreadList.disableAutoRefresh(list);
        }
    }
}
