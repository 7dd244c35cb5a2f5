package com.duowan.bbs.activity;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.model.UserInfo;
import com.google.gson.reflect.TypeToken;

/** Reads the signed-in user's profile for MoreAccountProfile on its own thread. */
class ProfileLoadThread extends Thread {

    private final MoreAccountProfile activity;
    private final ProfileLoadHandler task;

    ProfileLoadThread(MoreAccountProfile activity, ProfileLoadHandler task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public void run() {
        Rsp<UserInfo.Var> rsp = activity.app.getApi("profile", new TypeToken<Rsp<UserInfo.Var>>() {}.getType(),
                "uid", String.valueOf(activity.app.getLoginUid()));
        task.obtainMessage(0, rsp == null || !rsp.isSuccess() ? null : rsp.Variables.space).sendToTarget();
    }
}
