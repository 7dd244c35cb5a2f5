/*
 * Chooses "wifi" for MoreAvatar's avatar setting. The wifi image is passed to
 * SettingChoiceListener as this row's own, followed by all three choices.
 */
package com.duowan.bbs.activity;

import android.widget.ImageView;

/** MoreAvatar's "wifi" row. */
class WifiAvatarClickListener extends SettingChoiceListener {

    private final MoreAvatar activity;

    WifiAvatarClickListener(MoreAvatar activity, ImageView always, ImageView wifi, ImageView never) {
        super(wifi, always, wifi, never);
        this.activity = activity;
    }

    @Override
    void save() {
        // Writes the choice through the activity's app object.
        activity.app.setAvatarSetting("wifi");
    }
}
