package com.duowan.bbs.activity;

import android.view.View;

/** UserInfoActivity's follow row: follows the user ("subscribeuser"), or stops following a followed one. */
class UserFollowClickListener implements View.OnClickListener {

    private final UserInfoActivity activity;

    UserFollowClickListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        boolean followed = activity.userInfo != null && activity.userInfo.isSubscribed();
        UserAction.send(activity, "subscribeuser", "uid", String.valueOf(activity.userId), "subscribe", followed ? "del" : "on");
    }
}
