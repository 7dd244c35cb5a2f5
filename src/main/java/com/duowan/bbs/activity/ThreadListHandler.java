/*
 * Shows MainBbs's followed-forums list once ThreadListLoader has filled threadList. It dismisses
 * the loading dialog, then on success installs the list and an adapter that renders forum rows and
 * thread rows differently. Any failure shows a network toast and leaves the list as it was.
 */
package com.duowan.bbs.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.ForumDisplayVar;
import com.duowan.bbs.comm.GetAttentionListVar;
import com.duowan.bbs.model.ThreadList;
import com.duowan.bbs.util.UiHelper;
import com.duowan.bbs.widget.LoadingDialog;

/**
 * On the main thread after ThreadListLoader: the dialog closes and MainBbs's list shows the
 * forums (by name) and, under each, its threads (by subject); message 0 shows the failure.
 */
class ThreadListHandler extends Handler {

    private final MainBbs bbs;
    private final LoadingDialog loadingDialog;
    /**
     * The list the loader fills on its worker thread, read here only after the message arrives.
     */
    final ThreadList threadList;

    ThreadListHandler(MainBbs bbs, LoadingDialog loadingDialog, ThreadList threadList) {
        // Bound to the main looper so the adapter and toasts run on the UI thread.
        super(Looper.getMainLooper());
        this.bbs = bbs;
        this.loadingDialog = loadingDialog;
        this.threadList = threadList;
    }

    @Override
    public void handleMessage(Message msg) {
        // The dialog is closed on both success and failure.
        UiHelper.dismissDialog(loadingDialog);
        // Any what other than 1 counts as a failure.
        if (msg.what != 1) {
            UiHelper.showToast(bbs, bbs.getString(R.string.network_not_connected));
            return;
        }
        // threadList is handed to MainBbs only on success.
        bbs.threadList = threadList;
        bbs.listView.setAdapter(new ArrayAdapter<Object>(bbs, android.R.layout.simple_list_item_1, threadList.getList()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                Object item = getItem(position);
                // A forum row shows its name, and every other item is cast to ForumThread and
                // shown indented by four spaces. A forum "A" with threads t1 and t2 gives the rows
                // "A", "    t1", "    t2".
                view.setText(item instanceof GetAttentionListVar.AttentionForum
                        ? ((GetAttentionListVar.AttentionForum) item).forum_name
                        : "    " + ((ForumDisplayVar.ForumThread) item).subject);
                return view;
            }
        });
        // MainBbs itself handles item clicks on the new rows.
        bbs.listView.setOnItemClickListener(bbs);
    }
}
