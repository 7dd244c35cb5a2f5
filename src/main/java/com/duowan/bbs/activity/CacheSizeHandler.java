package com.duowan.bbs.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** On the main thread: shows the cache size that CacheLoadThread measured. */
class CacheSizeHandler extends Handler {

    private final MoreActivity activity;

    CacheSizeHandler(MoreActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.cacheSizeText.setText((String) msg.obj);
    }
}
