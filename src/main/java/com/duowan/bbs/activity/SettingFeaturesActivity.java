/*
 * Features screen that shows the total size of the app's caches and clears them on request. Both
 * jobs run on background AsyncTasks, with the UI update in onPostExecute. The size is recomputed
 * whenever the screen starts and again after each clear, and clearing shows a progress dialog
 * until the work finishes. The clear-cache row logs a Umeng event with the user id.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.login.CurrentUserHolder;
import com.duowan.bbs.util.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

public class SettingFeaturesActivity extends BaseFragmentActivity {

    private ProgressDialogFragment progressDialog;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingFeaturesActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_features);

        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.rl_clear_cache).setOnClickListener(clickListener);
        findViewById(R.id.rl_clear_chat_record).setOnClickListener(clickListener);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Running in onStart rather than onCreate keeps the size current each time the screen
        // becomes visible.
        refreshCacheSize();
    }

    private void clearChatRecord() {

    }

    private void clearCache() {
        progressDialog = ProgressDialogFragment.newInstance();
        progressDialog.show(this);

        // Cache deletion does file I/O, so it runs off the main thread; the size refresh, the
        // AppContext callback and the dialog dismissal wait for onPostExecute on the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                // Clears the Fresco caches, then the files under the app cache path, then the
                // forum API's own cache, in that order.
                com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearCaches();
                FileUtils.deleteFiles(AppContext.getInstance().getCachePath());
                ForumApi.clearCache();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                refreshCacheSize();

                AppContext.getInstance().onCacheCleared();

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }.execute();
    }

    private void refreshCacheSize() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Sums three stores: the app cache path, Fresco's main disk cache and the "volley"
                // folder under getCacheDir.
                long fileSize = 0;
                try {
                    File filesDir = new File(AppContext.getInstance().getCachePath());
                    // If any step throws, the total keeps what was added before it, e.g. only the
                    // first folder's bytes if the Fresco call fails.
                    fileSize+=FileUtils.getFileSize(filesDir);
                    fileSize+=com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getMainDiskStorageCache().getSize();
                    fileSize+=FileUtils.getFileSize(new File(AppContext.getInstance().getCacheDir(),"volley"));
                } catch (Exception e) {
                }
                // The byte total is turned into display text off the main thread, and only setText
                // runs in onPostExecute.
                return FileUtils.formatFileSize(fileSize);
            }

            @Override
            protected void onPostExecute(String size) {
                super.onPostExecute(size);

                ((TextView) findViewById(R.id.tv_cache_size)).setText(size);
            }
        }.execute();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            String eventName = null;
            if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.rl_clear_cache) {
                eventName = "辅助功能页_清除緩存";
                clearCache();
            } else if (id == R.id.rl_clear_chat_record) {
                clearChatRecord();
            }
            if (eventName != null) {
                MobclickAgent.onEvent(SettingFeaturesActivity.this, eventName, new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(CurrentUserHolder.getCurrentUser().getUserId()));
                    }
                });
            }
        }
    };
}
