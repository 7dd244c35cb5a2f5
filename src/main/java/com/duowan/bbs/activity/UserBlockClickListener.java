package com.duowan.bbs.activity;

import android.view.View;

/** UserInfoActivity's block button: blocks the user ("blockuser"), then offers to shield their posts too. */
class UserBlockClickListener implements View.OnClickListener {

    private final UserInfoActivity activity;

    UserBlockClickListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        UserAction.send(activity, "blockuser", "uid", String.valueOf(activity.userId), "block", "on");
        activity.shieldLayout.setVisibility(View.VISIBLE);
    }
}
