package com.duowan.bbs.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.model.PageInfo;
import com.duowan.bbs.util.UiHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * On the main thread after a ListLoadThread: the screen takes the page into its list (apply), the
 * list shows it, the pull ends and the footer tells whether more may follow; a failure shows a toast.
 */
abstract class ListLoadHandler extends Handler {

    final Activity activity;
    private final PullToRefreshListView listView;
    private final BaseAdapter adapter;
    private final TextView footerText;
    private final ProgressBar footerProgress;

    ListLoadHandler(Activity activity, PullToRefreshListView listView, BaseAdapter adapter, TextView footerText, ProgressBar footerProgress) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.listView = listView;
        this.adapter = adapter;
        this.footerText = footerText;
        this.footerProgress = footerProgress;
    }

    abstract PageInfo apply(Message msg);

    @Override
    public void handleMessage(Message msg) {
        listView.onRefreshComplete();
        footerProgress.setVisibility(View.GONE);
        if (msg.what < 0) {
            UiHelper.showToast(activity, activity.getString(R.string.network_not_connected));
            return;
        }
        PageInfo info = apply(msg);
        adapter.notifyDataSetChanged();
        footerText.setText(info != null && !info.hasMore() ? "没有更多了" : "加载更多");
    }
}
