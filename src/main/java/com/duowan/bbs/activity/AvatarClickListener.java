package com.duowan.bbs.activity;

import android.view.View;

/** MoreAccountProfile: a tap asks where the new avatar comes from. */
class AvatarClickListener implements View.OnClickListener {

    private final MoreAccountProfile activity;

    AvatarClickListener(MoreAccountProfile activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showAvatarChooser();
    }
}
