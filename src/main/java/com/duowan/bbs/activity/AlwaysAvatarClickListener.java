/*
 * Gives SettingChoiceListener MoreAvatar's always image and the three images of the choice; its
 * save stores "always" as the avatar setting through AppContext.
 */
package com.duowan.bbs.activity;

import android.widget.ImageView;

/** MoreAvatar's "always" row. */
class AlwaysAvatarClickListener extends SettingChoiceListener {

    private final MoreAvatar activity;

    AlwaysAvatarClickListener(MoreAvatar activity, ImageView always, ImageView wifi, ImageView never) {
        super(always, always, wifi, never);
        this.activity = activity;
    }

    @Override
    void save() {
        activity.app.setAvatarSetting("always");
    }
}
