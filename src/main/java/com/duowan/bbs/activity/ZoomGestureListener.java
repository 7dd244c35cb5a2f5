/*
 * Handles drag and double-tap gestures for the picture shown in ImageZoomDialog, fetching that
 * view anew on each gesture so it follows page changes. A drag pans only while the picture is
 * zoomed past 1x, and a double tap switches between 1x and 3x.
 */
package com.duowan.bbs.activity;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.duowan.bbs.widget.ImageViewTouch;

/** ImageZoomDialog: a drag moves a zoomed picture, a double tap zooms in (3x) or back out. */
class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final ImageZoomDialog d;

    ZoomGestureListener(ImageZoomDialog d) {
        this.d = d;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        ImageViewTouch view = ImageZoomDialog.getCurrentImageView(d);
        // At scale 1 or less the picture is not zoomed, so a drag is consumed without moving it.
        if (view.getScale() > 1F) {
            // The deltas are the distance scrolled since the last event; negating them moves the
            // picture with the finger.
            view.panBy(-dx, -dy);
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        ImageViewTouch view = ImageZoomDialog.getCurrentImageView(d);
        // The zoom is centred on the tapped point.
        view.zoomTo(view.getScale() > 1F ? 1F : 3F, e.getX(), e.getY());
        return true;
    }
}
