package com.duowan.bbs.activity;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.model.UserInfo;
import com.google.gson.reflect.TypeToken;

/**
 * Reads the signed-in user's profile ("profile") and unread counts ("checknotice") on its own
 * thread for MyInfoActivity's refreshHandler: message 1 with the profile (arg1 unread messages,
 * arg2 unread notices), or -1.
 */
class UserInfoThread extends Thread {

    private final MyInfoActivity activity;

    UserInfoThread(MyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Rsp<UserInfo.Var> rsp = activity.appContext.getApi("profile", new TypeToken<Rsp<UserInfo.Var>>() {}.getType(),
                "uid", String.valueOf(activity.appContext.getLoginUid()));
        Rsp<Rsp.Variables> notice = activity.appContext.getApi("checknotice", new TypeToken<Rsp<Rsp.Variables>>() {}.getType());
        if (rsp == null || !rsp.isSuccess() || notice == null || notice.Variables.notice == null) {
            activity.refreshHandler.sendEmptyMessage(-1);
        } else {
            activity.refreshHandler.obtainMessage(1, notice.Variables.notice.newpm, notice.Variables.notice.newprompt,
                    rsp.Variables.space).sendToTarget();
        }
    }
}
