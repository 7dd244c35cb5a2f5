/*
 * Applies the results of CommentActivity's loads and sends on the main thread: what 2 marks a sent
 * comment, what 0 carries an error text, and any other what carries a list of comments with its
 * page in arg1 and arg2 1 meaning replace.
 */
package com.duowan.bbs.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duowan.bbs.util.UiHelper;

import java.util.List;

/** Shows CommentActivity's comments (a first page replaces, a further one adds); what 2: the comment was sent. */
class CommentListHandler extends Handler {

    private final CommentActivity a;

    CommentListHandler(CommentActivity a) {
        super(Looper.getMainLooper());
        this.a = a;
    }

    @Override
    public void handleMessage(Message msg) {
        // Ends the pull animation for every message, errors included.
        a.pullToRefreshListView.onRefreshComplete();
        if (msg.what == 2) {
            a.inputEditText.setText("");
            UiHelper.showToast(a, "点评成功");
        } else if (msg.what == 0) {
            UiHelper.showToast(a, (String) msg.obj);
        } else if (msg.arg2 == 1 || !((List) msg.obj).isEmpty()) {
            if (msg.arg2 == 1) {
                a.items.clear();
            }
            a.items.addAll((List) msg.obj);
            a.pageNo = msg.arg1;
            a.adapter.notifyDataSetChanged();
        }
    }
}
