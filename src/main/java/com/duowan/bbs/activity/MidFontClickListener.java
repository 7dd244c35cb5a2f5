/*
 * Passes the mid check first, then the big, mid and small checks, to SettingChoiceListener, and
 * saves "mid" as the font size.
 */
package com.duowan.bbs.activity;

import android.widget.ImageView;

/** MoreFontSize's "mid" row. */
class MidFontClickListener extends SettingChoiceListener {

    private final MoreFontSize activity;

    MidFontClickListener(MoreFontSize activity, ImageView big, ImageView mid, ImageView small) {
        super(mid, big, mid, small);
        this.activity = activity;
    }

    @Override
    void save() {
        activity.app.setFontSize("mid");
    }
}
