/*
 * A pull raises PmChatActivity's shared pageNumber by one and loads that page, so each pull
 * reaches further back in the conversation.
 */
package com.duowan.bbs.activity;

import android.os.Handler;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** A pull on PmChatActivity's conversation loads the messages before those shown. */
class ChatRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

    private final PmChatActivity activity;
    private final Handler handler;

    ChatRefreshListener(PmChatActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.pageNumber++;
        // talkerUid picks the conversation, and the handler passed in gets the result.
        activity.loadMessages(activity.talkerUid, activity.pageNumber, handler);
    }
}
