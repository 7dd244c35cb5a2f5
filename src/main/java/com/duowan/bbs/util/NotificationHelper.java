package com.duowan.bbs.util;

import android.content.Context;

import com.baidu.android.pushservice.PushManager;

/** The app's notices from the push service. */
public class NotificationHelper {

    /**
     * Do not disturb: while on, the push service shows no notices at any time of day (its quiet
     * hours run from 00:00 to 23:59); off clears the quiet hours (all four times 0).
     */
    public static void setDoNotDisturb(Context context, boolean enabled) {
        if (enabled) {
            PushManager.setNoDisturbMode(context.getApplicationContext(), 0, 0, 23, 59);
        } else {
            PushManager.setNoDisturbMode(context.getApplicationContext(), 0, 0, 0, 0);
        }
    }
}
