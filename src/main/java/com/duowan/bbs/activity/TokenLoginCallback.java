/*
 * Handles the forum's answer to a web-token login. A failure shows the server's message or a
 * default toast. A success switches LoginManager to the returned user and sets the login flag.
 */
package com.duowan.bbs.activity;

import android.content.Context;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.login.LoginManager;
import com.duowan.bbs.login.UserAccount;
import com.duowan.bbs.util.AvatarUrl;
import com.duowan.bbs.util.UiHelper;

/** The forum's answer to a web-token login: its user becomes the signed-in user. */
class TokenLoginCallback {

    private final Context context;
    private final String tryToken;

    TokenLoginCallback(Context context, String tryToken) {
        this.context = context;
        this.tryToken = tryToken;
    }

    void onResult(Rsp<Rsp.Variables> rsp) {
        // A null answer, a missing Message or an unsuccessful result all count as failure. The
        // server text is shown only when Message exists.
        if (rsp == null || rsp.Message == null || !rsp.isSuccess()) {
            UiHelper.showToast(context, rsp != null && rsp.Message != null ? rsp.Message.messagestr : "登录失败");
            return;
        }
        // The new account's cookie is built from the returned auth and saltkey.
        LoginManager.getInstance().switchAccount(new UserAccount(rsp.Variables.member_uid, rsp.Variables.member_username,
                AvatarUrl.buildAuthCookie(rsp.Variables.auth, rsp.Variables.saltkey), 0, ""));
        LoginActivity.setLoginFlag();
    }
}
