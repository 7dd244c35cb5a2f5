package com.duowan.bbs.activity;

import android.view.MotionEvent;
import android.view.View;

/** Touches on ImageZoomDialog's pager go to the pinch and tap helpers; a zoomed picture keeps them from the pager. */
class ZoomTouchListener implements View.OnTouchListener {

    private final ImageZoomDialog d;

    ZoomTouchListener(ImageZoomDialog d) {
        this.d = d;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (d.scaleHelper != null) {
            d.scaleHelper.onTouchEvent(event);
        }
        d.gestureHelper.onTouchEvent(event);
        return ImageZoomDialog.getCurrentImageView(d).getScale() > 1F;
    }
}
