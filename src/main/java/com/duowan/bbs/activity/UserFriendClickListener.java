/*
 * Opens MyFriends for the user that UserInfoActivity shows, passing that user's id under uid.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;

/** UserInfoActivity's friends row: the user's friends. */
class UserFriendClickListener implements View.OnClickListener {

    private final UserInfoActivity activity;

    UserFriendClickListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only userId is needed, so this works before the profile has loaded.
        activity.startActivity(new Intent(activity, MyFriends.class).putExtra("uid", activity.userId));
    }
}
