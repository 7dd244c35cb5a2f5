/*
 * Closes every screen the app manager tracks, then also finishes the given context when it is
 * itself an activity.
 */
package com.duowan.bbs.util;

import android.app.Activity;
import android.content.Context;

import com.duowan.bbs.AppManager;

/** Leaves the app: closes every open screen. */
public class AppExitHelper {

    public static void exit(Context context) {
        AppManager.finishAllActivity();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
