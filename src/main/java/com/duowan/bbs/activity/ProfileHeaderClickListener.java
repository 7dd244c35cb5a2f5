package com.duowan.bbs.activity;

import android.view.View;

/** MoreAccountProfile: a tap asks where the new avatar comes from. */
class ProfileHeaderClickListener implements View.OnClickListener {

    private final MoreAccountProfile activity;

    ProfileHeaderClickListener(MoreAccountProfile activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showAvatarChooser();
    }
}
