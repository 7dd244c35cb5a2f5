/*
 * Finishes ImageZoomDialog when its back button is tapped.
 */
package com.duowan.bbs.activity;

import android.view.View;

/** ImageZoomDialog's back button. */
class ZoomBackListener implements View.OnClickListener {

    private final ImageZoomDialog d;

    ZoomBackListener(ImageZoomDialog d) {
        this.d = d;
    }

    @Override
    public void onClick(View v) {
        d.finish();
    }
}
