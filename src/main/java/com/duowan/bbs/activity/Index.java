/*
 * Home screen activity. On creation it warns with a toast when there is no network, initializes
 * the application, wires the floating image's click listener, starts a background load behind a
 * progress dialog and runs an upgrade check. Each resume looks up the grid again and binds it to
 * gridAdapter and itemClickListener. Pause and resume are reported to MobclickAgent, and the back
 * key goes to AppExitHelper.
 */
package com.duowan.bbs.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.adapter.ActivityGridAdapter;
import com.duowan.bbs.util.AppExitHelper;
import com.duowan.bbs.util.UpgradeChecker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Index extends BaseActivity {
    AppContext appContext;

    ArrayList items = new ArrayList();

    private ViewGroup rootView;

    //activity grid
    private GridView gridView;

    ActivityGridAdapter gridAdapter;

    private ImageView clickView;

    private AdapterView.OnItemClickListener itemClickListener = new GridItemClickListener(this);

    private List pendingItems = new ArrayList();

    /**
     * Shows a modal progress message, then starts a DataLoadThread that holds a
     * LoadProgressRunnable owning that dialog, so the dialog's dismissal is left to that runnable.
     */
    final void loadWithProgress() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在读取中请稍候.....");
        progressDialog.show();
        new DataLoadThread(this, new LoadProgressRunnable(this, progressDialog)).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = (AppContext) getApplication();

        // Only a warning: initialization, layout and the load below still run without a
        // connection.
        if (!appContext.isNetworkConnected()) {
            Toast.makeText(this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
        }

        appContext.initialize();

        setContentView(R.layout.activity_index);
        // The content frame is kept so onResume can find the grid inside it on every resume.
        rootView = (ViewGroup) findViewById(android.R.id.content);

        clickView = (ImageView) findViewById(R.id.floatClickView);
        clickView.setOnClickListener(new ClickViewListener(this));

        loadWithProgress();

        UpgradeChecker.getInstance().check(this, false);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppExitHelper.exit(this);
            // Returning true consumes the key, so the default back handling, which would finish
            // the activity, does not run.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The grid is looked up and rebound on every resume; rootView is set in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        gridView = (GridView) rootView.findViewById(R.id.grid);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(itemClickListener);
        MobclickAgent.onResume(this);
    }
}
