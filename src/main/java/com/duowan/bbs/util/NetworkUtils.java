/*
 * Reports connectivity through the application context, so callers need no context of their own.
 */
package com.duowan.bbs.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.duowan.bbs.AppContext;

public class NetworkUtils {

    /** Whether the device has a connected network. */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AppContext.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A missing active network (null) and one not yet connected both count as offline.
        return info != null && info.isConnected();
    }
}
