/*
 * Takes a finished PmActivity list load on the main looper: the pull indicator always stops; a
 * negative what hides the loading layout and shows no network; otherwise the page is merged by
 * PmActivity's static merge for the list type and the adapter redraws.
 */
package com.duowan.bbs.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;

import com.duowan.bbs.R;
import com.duowan.bbs.util.UiHelper;

/** On the main thread after a PmActivity load: the page joins its list (1 conversations, 2 notices) and shows. */
class LoadResultHandler extends Handler {

    private final PmActivity activity;
    private final int listType;
    private final BaseAdapter adapter;

    LoadResultHandler(PmActivity activity, int listType, BaseAdapter adapter) {
        // The main looper lets handleMessage touch views whatever thread sends the message.
        super(Looper.getMainLooper());
        this.activity = activity;
        this.listType = listType;
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message msg) {
        // Stopped before either branch so a failed load does not leave the indicator spinning.
        activity.pmListView.onRefreshComplete();
        if (msg.what < 0) {
            activity.loadingLayout.setVisibility(View.GONE);
            UiHelper.showToast(activity, activity.getString(R.string.network_not_connected));
            return;
        }
        if (listType == 1) {
            // arg1, obj and what go on as the loader set them; for conversations arg1 is 1 when
            // the page had rows.
            PmActivity.mergePmResult(activity, msg.arg1, msg.obj, msg.what);
        } else {
            PmActivity.mergeNoticeResult(activity, msg.arg1, msg.obj, msg.what);
        }
        adapter.notifyDataSetChanged();
    }
}
