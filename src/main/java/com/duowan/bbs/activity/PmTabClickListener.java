package com.duowan.bbs.activity;

import android.view.View;

import com.duowan.bbs.broadcast.PushMessageReceiver;

/** PmActivity's "pm" tab: shows its list; only the message tab takes pushed messages. */
class PmTabClickListener implements View.OnClickListener {

    private final PmActivity activity;

    PmTabClickListener(PmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.type = "pm";
        PushMessageReceiver.listeners.add(activity);
        activity.showPmTab();
    }
}
