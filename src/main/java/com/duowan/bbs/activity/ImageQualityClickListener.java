/*
 * Starts MoreImageQuality with a plain intent and no result; that screen saves the chosen quality
 * itself.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;

/** MoreActivity's header row: opens the image quality chooser. */
class ImageQualityClickListener implements View.OnClickListener {

    private final MoreActivity activity;

    ImageQualityClickListener(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, MoreImageQuality.class));
    }
}
