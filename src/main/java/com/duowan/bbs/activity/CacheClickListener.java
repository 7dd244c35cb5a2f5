/*
 * Clears MoreActivity's cache once the user confirms in a dialog: the files under the app's cache
 * path and the API's cache are removed, then CacheLoadThread measures the size again and
 * CacheSizeHandler shows it.
 */
package com.duowan.bbs.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.util.FileUtils;

/** MoreActivity's cache row: asks, empties the cache and shows its new size. */
class CacheClickListener implements View.OnClickListener {

    private final MoreActivity activity;

    CacheClickListener(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity).setMessage("确定清除缓存?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion runs on the main thread inside the dialog's click; only the
                        // measuring runs on a new thread.
                        FileUtils.deleteFiles(activity.app.getCachePath());
                        ForumApi.clearCache();
                        // The size is measured anew, not set to zero, because CacheLoadThread also
                        // counts the volley folder, which is not deleted here by path.
                        new CacheLoadThread(activity, new CacheSizeHandler(activity)).start();
                    }
                }).setNegativeButton("取消", null).show();
    }
}
