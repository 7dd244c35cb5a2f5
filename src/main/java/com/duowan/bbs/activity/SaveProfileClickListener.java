package com.duowan.bbs.activity;

import android.view.View;

/** MoreAccountProfile's save button: uploads the new nickname and the chosen avatar, if any. */
class SaveProfileClickListener implements View.OnClickListener {

    private final MoreAccountProfile activity;

    SaveProfileClickListener(MoreAccountProfile activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pendingName = activity.nameEdit.getText().toString().trim();
        MoreAccountProfile.uploadAvatar(activity, activity.imagePath, activity.imageFile);
    }
}
