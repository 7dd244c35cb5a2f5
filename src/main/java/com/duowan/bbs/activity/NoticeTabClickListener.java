package com.duowan.bbs.activity;

import android.view.View;

import com.duowan.bbs.broadcast.PushMessageReceiver;

/** PmActivity's "notice" tab: shows its list; only the message tab takes pushed messages. */
class NoticeTabClickListener implements View.OnClickListener {

    private final PmActivity activity;

    NoticeTabClickListener(PmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.type = "notice";
        PushMessageReceiver.listeners.remove(activity);
        activity.showNoticeTab();
    }
}
