/*
 * Fetches the profile of UserInfoActivity's userId off the main thread and posts the outcome to
 * loadHandler. It sends 1 with the space data, 0 with the server's message, or -1 when nothing
 * usable arrived.
 */
package com.duowan.bbs.activity;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.model.UserInfo;
import com.google.gson.reflect.TypeToken;

/** Reads the profile of UserInfoActivity's user ("profile") on its own thread for its loadHandler. */
class UserInfoLoadThread extends Thread {

    private final UserInfoActivity activity;

    UserInfoLoadThread(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Rsp<UserInfo.Var> rsp = activity.appContext.getApi("profile", new TypeToken<Rsp<UserInfo.Var>>() {}.getType(),
                "uid", String.valueOf(activity.userId));
        // No answer, or an answer without Variables, sends -1 with no object.
        if (rsp == null || rsp.Variables == null) {
            activity.loadHandler.sendEmptyMessage(-1);
        } else {
            activity.loadHandler.obtainMessage(rsp.isSuccess() ? 1 : 0, rsp.isSuccess() ? rsp.Variables.space : rsp.Message.messagestr).sendToTarget();
        }
    }
}
