/*
 * Stand-in for the umeng update SDK, which no package registry serves. It holds the newest version
 * published to it (none until a test or the start publishes one), and a check compares it with the
 * app's versionName. Its dialog only tells of the newer version and its notes: it downloads and
 * installs nothing.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UmengUpdateAgent {

    private static UmengUpdateListener updateListener;
    private static UpdateResponse published;

    /** The listener that gets the answer of the next checks; null for none. */
    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    /** Publishes the newest version and its notes; a null version withdraws it. */
    public static void publish(String version, String notes) {
        published = version == null ? null : new UpdateResponse(version, notes);
    }

    /**
     * Checks for a newer version; the listener gets the answer (0: the newer version, 1: none) later
     * on the main thread. With no listener the dialog shows by itself when there is a newer one.
     */
    public static void update(final Context context) {
        final UpdateResponse newer = published != null && newer(published.version, versionName(context)) ? published : null;
        Log.d("UmengUpdateAgent", "update check: " + (newer == null ? "no update" : newer.version));
        final UmengUpdateListener listener = updateListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onUpdateReturned(newer == null ? 1 : 0, newer);
                } else if (newer != null) {
                    showUpdateDialog(context, newer);
                }
            }
        });
    }

    /** Tells of the newer version that a check answered, with its notes. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
        new AlertDialog.Builder(context).setTitle("发现新版本 " + response.version).setMessage(response.notes)
                .setPositiveButton("确定", null).show();
    }

    private static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /** Whether dotted version a is newer than b, part by part as numbers ("1.10" is newer than "1.9"). */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0, q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }
}
