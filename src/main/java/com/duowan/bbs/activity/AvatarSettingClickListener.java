package com.duowan.bbs.activity;

/** MoreThreadView: opens the avatar chooser. */
class AvatarSettingClickListener extends StartScreenListener {

    AvatarSettingClickListener(MoreThreadView a) {
        super(a, MoreAvatar.class, -1);
    }
}
