package com.duowan.bbs.activity;

import android.widget.CompoundButton;

/** UserInfoActivity's shield box: hides the user's posts ("shielduser") or shows them again. */
class UserShieldCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final UserInfoActivity activity;

    UserShieldCheckedListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // the box also changes when the loaded profile is shown: that asks nothing
        if (activity.userInfo != null && activity.userInfo.isShielded() != isChecked) {
            UserAction.send(activity, "shielduser", "uid", String.valueOf(activity.userId), "shield", isChecked ? "on" : "del");
        }
    }
}
