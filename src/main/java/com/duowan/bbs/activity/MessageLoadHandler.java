/*
 * Takes a page of older chat messages on the main looper; on failure it only stops the refresh and
 * shows no network.
 */
package com.duowan.bbs.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duowan.bbs.R;
import com.duowan.bbs.model.PmDraftStore;
import com.duowan.bbs.util.UiHelper;

import java.util.List;

/** On the main thread after ChatLoadThread: the older messages go on top, oldest first. */
class MessageLoadHandler extends Handler {

    private final PmChatActivity activity;

    MessageLoadHandler(PmChatActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.chatListView.onRefreshComplete();
        if (msg.what < 0) {
            UiHelper.showToast(activity, activity.getString(R.string.network_not_connected));
            return;
        }
        List<PmDraftStore> older = (List<PmDraftStore>) msg.obj;
        // Each message goes in at index 0, so the page's order is reversed: for older [a, b, c]
        // the list then begins c, b, a.
        for (PmDraftStore pm : older) {
            activity.messages.add(0, pm);
        }
        activity.chatAdapter.notifyDataSetChanged();
        // On page 0 the view jumps to the last message; otherwise it lands at older.size(), the
        // message that was first before, e.g. 5 older ones put it at index 5.
        activity.listView.setSelection(activity.pageNumber == 0 ? activity.messages.size() - 1 : older.size());
    }
}
