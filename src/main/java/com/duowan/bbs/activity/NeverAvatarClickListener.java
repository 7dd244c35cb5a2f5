/*
 * Passes the never check first, then the always, wifi and never checks, to SettingChoiceListener,
 * and saves "none" as the avatar setting.
 */
package com.duowan.bbs.activity;

import android.widget.ImageView;

/** MoreAvatar's "none" row. */
class NeverAvatarClickListener extends SettingChoiceListener {

    private final MoreAvatar activity;

    NeverAvatarClickListener(MoreAvatar activity, ImageView always, ImageView wifi, ImageView never) {
        super(never, always, wifi, never);
        this.activity = activity;
    }

    @Override
    void save() {
        activity.app.setAvatarSetting("none");
    }
}
