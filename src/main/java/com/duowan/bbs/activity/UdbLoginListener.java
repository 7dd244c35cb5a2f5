/*
 * Carries LoginActivity's sign-in from the SDK's answer to the forum. onDone hands the yyuid and
 * cookie to UdbLoginHelper, which reports back to this same object. A success switches the
 * account, sets the login flag, closes the progress dialog and finishes with RESULT_OK. A yyuid
 * that needs activation opens ActiveBbsUser for a result. Each error closes the dialog and shows
 * the message.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.bbs.login.LoginManager;
import com.duowan.bbs.login.UserAccount;
import com.duowan.bbs.login.udb.UdbLoginHelper;
import com.duowan.bbs.util.UiHelper;
import com.yy.udbsdk.UIListener;

/**
 * The old login's answer from the sign-in SDK: the yyuid's ticket is exchanged for the forum user,
 * who becomes the signed-in user; a yyuid without a forum user goes on to ActiveBbsUser.
 */
class UdbLoginListener implements UIListener, UdbLoginHelper.LoginCallback {

    private final LoginActivity activity;
    private final Context context;

    UdbLoginListener(LoginActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onDone(Bundle values) {
        // Passing this as the callback routes the exchange's outcome to onSuccess, onNeedActivate
        // or onError.
        UdbLoginHelper.exchangeTicketForLogin(values.getLong("yyuid"), values.getString("cookie"), this);
    }

    @Override
    public void onError(String message) {
        UiHelper.dismissDialog(activity.progressDialog);
        UiHelper.showToast(context, message);
    }

    @Override
    public void onSuccess(UserAccount userAccount) {
        LoginManager.getInstance().switchAccount(userAccount);
        LoginActivity.setLoginFlag();
        UiHelper.dismissDialog(activity.progressDialog);
        // RESULT_OK tells whoever started LoginActivity that sign-in finished.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onNeedActivate(long yyuid, String udbCookie) {
        UiHelper.dismissDialog(activity.progressDialog);
        Intent intent = new Intent(context, ActiveBbsUser.class);
        // The yyuid goes as text under appToken; request code 1 identifies the answer when it
        // returns.
        intent.putExtra("appToken", String.valueOf(yyuid));
        activity.startActivityForResult(intent, 1);
    }

    @Override
    public void onError(int errorType, String message, String internalId, byte[] captchaPic) {
        // SDK errors carrying codes and a captcha are reduced to their message, so both error
        // kinds look the same to the user.
        onError(message);
    }
}
