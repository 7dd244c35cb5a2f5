/*
 * Starts MoreAccountProfile from MyInfoActivity each time the registered view is clicked; the
 * intent carries no extras and no result is awaited.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;

/** MyInfoActivity's profile row: the profile editor. */
class ProfileClickListener implements View.OnClickListener {

    private final MyInfoActivity activity;

    ProfileClickListener(MyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, MoreAccountProfile.class));
    }
}
