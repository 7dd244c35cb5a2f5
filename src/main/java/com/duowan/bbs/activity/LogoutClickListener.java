/*
 * For a guest, opens LoginActivity for a result with request 0. For a signed-in user, logs out
 * through LoginManager and sets MoreActivity's name, status, avatar and button back to the guest
 * look.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;

import com.duowan.bbs.R;
import com.duowan.bbs.login.LoginManager;

/** MoreActivity's login/logout button: signs the user out, or opens the login screen for a guest. */
class LogoutClickListener implements View.OnClickListener {

    private final MoreActivity activity;

    LogoutClickListener(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The branch is chosen by app.isLogin, not by the activity's loggedIn field.
        if (!activity.app.isLogin()) {
            activity.startActivityForResult(new Intent(activity, LoginActivity.class), 0);
            return;
        }
        // loggedIn and every view below are reset by hand right after the logout call.
        LoginManager.getInstance().logout();
        activity.loggedIn = false;
        activity.userNameText.setText("当前未登录");
        activity.statusText.setText("未开启");
        activity.avatarView.setImageResource(R.drawable.avatar_127);
        activity.logoutButton.setBackgroundResource(R.drawable.login_button);
        activity.logoutButton.setText("登录");
    }
}
