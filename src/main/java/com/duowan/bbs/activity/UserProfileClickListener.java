/*
 * Shows UserInfoActivity's loaded profile in a dialog titled with the nickname, listing user name,
 * sex, credits, favourites and followed forums.
 */
package com.duowan.bbs.activity;

import android.app.AlertDialog;
import android.view.View;

import com.duowan.bbs.model.UserInfo;

/** UserInfoActivity's profile row: the user's details in a dialog. */
class UserProfileClickListener implements View.OnClickListener {

    private final UserInfoActivity activity;

    UserProfileClickListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        UserInfo info = activity.userInfo;
        // Before the profile loads, a tap does nothing.
        if (info != null) {
            // The positive button has no listener, so it only closes the dialog.
            new AlertDialog.Builder(activity).setTitle(info.getNickname()).setMessage("用户名: " + info.getUsername()
                    + "\n性别: " + info.getSex() + "\n积分: " + info.getCredits() + "\n收藏: " + info.getFavourThreads()
                    + "\n关注版块: " + info.getFollowedForums()).setPositiveButton("确定", null).show();
        }
    }
}
