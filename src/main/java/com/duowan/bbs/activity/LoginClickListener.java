/*
 * Shows a progress dialog, then calls LoginActivity.doLogin with the typed account and password.
 */
package com.duowan.bbs.activity;

import android.app.ProgressDialog;
import android.view.View;

/** The old login's button: signs in with the account and password typed. */
class LoginClickListener implements View.OnClickListener {

    private final LoginActivity activity;

    LoginClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Kept on the activity so other code can close it; indeterminate, and cancelable with
        // back.
        activity.progressDialog = ProgressDialog.show(activity, null, "正在登录，请稍后...", true, true);
        // Only the account is trimmed; spaces in the password stay part of it.
        LoginActivity.doLogin(activity, activity.accountEdit.getText().toString().trim(),
                activity.passwordEdit.getText().toString());
    }
}
