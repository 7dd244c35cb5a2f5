/*
 * Toggles the stored picture-row setting, then calls applyTheme so the screen is set up again from
 * the new value.
 */
package com.duowan.bbs.activity;

import android.view.View;

/** MoreThreadView's picture-row switch: flips and keeps the setting. */
class ImageRowClickListener implements View.OnClickListener {

    private final MoreThreadView a;

    ImageRowClickListener(MoreThreadView a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        a.app.setImageRowChecked(!a.app.isImageRowChecked());
        a.applyTheme();
    }
}
