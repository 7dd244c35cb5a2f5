package com.duowan.bbs.activity;

import android.view.View;

import com.duowan.bbs.R;

/** The old login's forgot-password link: the sign-in service's page in the app's browser. */
class ForgotPasswordClickListener implements View.OnClickListener {

    private final LoginActivity activity;

    ForgotPasswordClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WebActivity.start(activity, "https://password.example/p/pwd/fgt/m/index.do",
                activity.getString(R.string.forget_password));
    }
}
