package com.duowan.bbs.activity;

/** MoreThreadView: opens the font size chooser. */
class FontSizeSettingClickListener extends StartScreenListener {

    FontSizeSettingClickListener(MoreThreadView a) {
        super(a, MoreFontSize.class, -1);
    }
}
