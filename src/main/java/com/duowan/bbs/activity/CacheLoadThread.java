package com.duowan.bbs.activity;

import com.duowan.bbs.util.FileUtils;

import java.io.File;

/** Measures MoreActivity's cache (the app's cache folder and the API's saved answers) on its own thread. */
class CacheLoadThread extends Thread {

    private final MoreActivity activity;
    private final CacheSizeHandler handler;

    CacheLoadThread(MoreActivity activity, CacheSizeHandler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        long size = FileUtils.getFileSize(new File(activity.app.getCachePath()))
                + FileUtils.getFileSize(new File(activity.app.getCacheDir(), "volley"));
        handler.obtainMessage(0, FileUtils.formatFileSize(size)).sendToTarget();
    }
}
