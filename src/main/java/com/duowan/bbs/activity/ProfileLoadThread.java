/*
 * Fetches the "profile" API for the logged-in uid off the UI thread and posts the response's space
 * field, or null, to ProfileLoadHandler.
 */
package com.duowan.bbs.activity;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.model.UserInfo;
import com.google.gson.reflect.TypeToken;

/** Reads the signed-in user's profile for MoreAccountProfile on its own thread. */
class ProfileLoadThread extends Thread {

    private final MoreAccountProfile activity;
    private final ProfileLoadHandler handler;

    ProfileLoadThread(MoreAccountProfile activity, ProfileLoadHandler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        Rsp<UserInfo.Var> rsp = activity.app.getApi("profile", new TypeToken<Rsp<UserInfo.Var>>() {}.getType(),
                "uid", String.valueOf(activity.app.getLoginUid()));
        // A null response and an unsuccessful one both post null, so the handler cannot tell them
        // apart; what is 0 and the handler does not read it.
        handler.obtainMessage(0, rsp == null || !rsp.isSuccess() ? null : rsp.Variables.space).sendToTarget();
    }
}
