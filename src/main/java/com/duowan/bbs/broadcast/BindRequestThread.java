package com.duowan.bbs.broadcast;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.SettingsPrefs;
import com.duowan.bbs.api.ForumApi;

/** Binds (or unbinds) the device's push user to the signed-in forum user, as the receiver asks. */
class BindRequestThread extends Thread {

    private final PushMessageReceiver receiver;

    BindRequestThread(PushMessageReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        ForumApi.updatePushBinding(receiver.pushType, SettingsPrefs.getString("push_channel_id"),
                String.valueOf(receiver.bindUserId), AppContext.getDeviceUniqueId());
    }
}
