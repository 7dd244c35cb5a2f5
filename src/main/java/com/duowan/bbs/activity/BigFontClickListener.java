/*
 * One choice of MoreFontSize: SettingChoiceListener gets the big icon first, then all three icons,
 * and save stores "big" through the app.
 */
package com.duowan.bbs.activity;

import android.widget.ImageView;

/** MoreFontSize's "big" row. */
class BigFontClickListener extends SettingChoiceListener {

    private final MoreFontSize activity;

    BigFontClickListener(MoreFontSize activity, ImageView big, ImageView mid, ImageView small) {
        super(big, big, mid, small);
        this.activity = activity;
    }

    @Override
    void save() {
        activity.app.setFontSize("big");
    }
}
