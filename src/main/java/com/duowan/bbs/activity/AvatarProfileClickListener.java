/*
 * Opens MoreAccountProfile from MyInfoActivity when the avatar is tapped; it starts plainly, with
 * no request code, so no result comes back here.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;

/** MyInfoActivity's avatar: the profile editor, to change it. */
class AvatarProfileClickListener implements View.OnClickListener {

    private final MyInfoActivity activity;

    AvatarProfileClickListener(MyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, MoreAccountProfile.class));
    }
}
