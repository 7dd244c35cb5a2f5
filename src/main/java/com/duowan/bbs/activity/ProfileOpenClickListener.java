package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;

/** MoreActivity's profile row: the profile editor when signed in, else the login screen. */
class ProfileOpenClickListener implements View.OnClickListener {

    private final MoreActivity activity;

    ProfileOpenClickListener(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.app.isLogin()) {
            activity.startActivity(new Intent(activity, MoreAccountProfile.class));
        } else {
            activity.startActivityForResult(new Intent(activity, LoginActivity.class), 0);
        }
    }
}
