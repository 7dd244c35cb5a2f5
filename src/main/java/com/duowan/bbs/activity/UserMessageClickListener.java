package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;

/** UserInfoActivity's message row: a private message to the user, once the profile is loaded. */
class UserMessageClickListener implements View.OnClickListener {

    private final UserInfoActivity activity;

    UserMessageClickListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.userInfo != null) {
            activity.startActivity(new Intent(activity, SendPmActivity.class).putExtra("toUser", activity.userInfo.getUsername()));
        }
    }
}
