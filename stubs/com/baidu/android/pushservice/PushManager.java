/*
 * Stand-in for the Baidu push SDK, which no package registry serves. Starting the push work
 * connects to no push service: it is only written to the log.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
        Log.d("PushManager", "startWork " + loginType);
    }

    public static void stopWork(Context context) {
        Log.d("PushManager", "stopWork");
    }

    /** The push service's quiet hours, when it shows no notices; all four times 0 clears them. */
    public static void setNoDisturbMode(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        Log.d("PushManager", "setNoDisturbMode " + startHour + ":" + startMinute + "-" + endHour + ":" + endMinute);
    }
}
