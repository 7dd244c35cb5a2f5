/*
 * Stand-in for the umeng update SDK, which no package registry serves. The update check it
 * stands for always finds that there is no newer version, so nothing is shown.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UmengUpdateAgent {

    private static UmengUpdateListener updateListener;

    /** The listener that gets the answer of the next checks; null for none. */
    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    /** Checks for a newer version; the listener gets the answer (1: none) later on the main thread. */
    public static void update(Context context) {
        Log.d("UmengUpdateAgent", "update check: no update");
        final UmengUpdateListener listener = updateListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onUpdateReturned(1, null);
                }
            });
        }
    }

    /** Offers the newer version that a check answered; the stand-in's check never answers one. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
        Log.d("UmengUpdateAgent", "no update to offer");
    }
}
