/*
 * Drives ActiveBbsUser's activation form. onClick checks the typed name, shows a progress dialog
 * and asks UdbLoginHelper to activate it, with this object as callback. onSuccess and onError both
 * close that dialog; success switches LoginManager to the returned account and finishes with
 * RESULT_OK.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;

import com.duowan.bbs.login.LoginManager;
import com.duowan.bbs.login.UserAccount;
import com.duowan.bbs.login.udb.UdbLoginHelper;
import com.duowan.bbs.util.UiHelper;

/**
 * ActiveBbsUser's submit: makes the forum user of the name typed for the signed-in yyuid (the
 * appToken), who then becomes the signed-in user.
 */
class ActivateSubmitListener implements View.OnClickListener, UdbLoginHelper.LoginCallback {

    private final ActiveBbsUser activity;

    ActivateSubmitListener(ActiveBbsUser activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String name = activity.accountInput.getText().toString().trim();
        // A blank name, spaces only included since it was trimmed, stops here with a toast before
        // any dialog or request.
        if (name.length() == 0) {
            UiHelper.showToast(activity, "请输入用户名");
            return;
        }
        // Kept on the activity so that either callback can dismiss it; the last true lets the user
        // cancel it.
        activity.progressDialog = ProgressDialog.show(activity, null, "正在激活，请稍后...", true, true);
        // appToken is parsed as a long here, so text that is not a number throws before any
        // request is made.
        UdbLoginHelper.activateAccount(name, 0, Long.parseLong(activity.appToken), "", this);
    }

    @Override
    public void onSuccess(UserAccount userAccount) {
        UiHelper.dismissDialog(activity.progressDialog);
        LoginManager.getInstance().switchAccount(userAccount);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onError(int errorType, String message, String internalId, byte[] captchaPic) {
        UiHelper.dismissDialog(activity.progressDialog);
        UiHelper.showToast(activity, message);
    }

    @Override
    public void onNeedActivate(long yyuid, String udbCookie) {
    }
}
