/*
 * Opens MoreThreadView, the older reading settings screen, as a plain start with no result wanted
 * back.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;

/** MoreActivity's settings row: opens the older reading settings (MoreThreadView). */
class SettingsClickListener implements View.OnClickListener {

    private final MoreActivity activity;

    SettingsClickListener(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, MoreThreadView.class));
    }
}
