/*
 * Runs on the main looper so it can touch views; every message first closes the loading dialog and
 * ends the pull, then either shows a failure toast or updates the friends list the adapter reads.
 */
package com.duowan.bbs.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.FriendAdapter;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.util.UiHelper;

/** Shows SelectMyFriends' friends: load types 1 and 2 replace the list, 3 adds a page. */
class FriendListHandler extends Handler {

    private final SelectMyFriends a;
    private final FriendAdapter adapter;

    FriendListHandler(SelectMyFriends a, FriendAdapter adapter) {
        super(Looper.getMainLooper());
        this.a = a;
        this.adapter = adapter;
    }

    @Override
    public void handleMessage(Message msg) {
        a.loadingDialog.dismiss();
        a.friendList.onRefreshComplete();
        // Only what 1 means success; any other value leaves the current list as it was.
        if (msg.what != 1) {
            UiHelper.showToast(a, a.getString(R.string.connect_failed));
            return;
        }
        if (msg.arg1 != 3) {
            a.friends.clear();
        }
        a.friends.addAll(((GetFriendVar) msg.obj).list);
        adapter.notifyDataSetChanged();
    }
}
