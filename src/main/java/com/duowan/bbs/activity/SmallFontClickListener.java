/*
 * Stores the font size "small" when MoreFontSize's small row is tapped.
 */
package com.duowan.bbs.activity;

import android.widget.ImageView;

/** MoreFontSize's "small" row. */
class SmallFontClickListener extends SettingChoiceListener {

    private final MoreFontSize activity;

    SmallFontClickListener(MoreFontSize activity, ImageView big, ImageView mid, ImageView small) {
        // small is both the row to check and one of all three rows, so it is cleared first and
        // then checked.
        super(small, big, mid, small);
        this.activity = activity;
    }

    @Override
    void save() {
        activity.app.setFontSize("small");
    }
}
