package com.duowan.bbs.common;

import android.content.Context;

import com.duowan.bbs.AppContext;

/** Starts and stops the push service for the older screens, as the push setting says. */
public class PushManager {

    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    /** Starts the push service when push is on; force starts it whatever the setting. */
    public void startPush(Context context, boolean force) {
        if (force || AppContext.getInstance().isPushEnabled()) {
            com.baidu.android.pushservice.PushManager.startWork(context.getApplicationContext(), 0,
                    AppContext.getMetaValue("api_key"));
        }
    }

    public void stopPush(Context context) {
        com.baidu.android.pushservice.PushManager.stopWork(context.getApplicationContext());
    }
}
