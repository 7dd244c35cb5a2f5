package com.duowan.bbs.activity;

import android.view.View;

/** UserInfoActivity's add-friend button: asks the user to be a friend ("addfriend"). */
class UserAddFriendClickListener implements View.OnClickListener {

    private final UserInfoActivity activity;

    UserAddFriendClickListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        UserAction.send(activity, "addfriend", "uid", String.valueOf(activity.userId));
    }
}
