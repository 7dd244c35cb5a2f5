/*
 * Applies pinch gestures to the picture shown in ImageZoomDialog. Each scale step multiplies the
 * current scale by the detector's factor, clamped to the view's minScale..maxScale, and the
 * picture is re-centred when the pinch ends.
 */
package com.duowan.bbs.activity;

import android.view.ScaleGestureDetector;

import com.duowan.bbs.widget.ImageViewTouch;

/** A pinch on ImageZoomDialog zooms the picture shown, within its bounds. */
class ZoomScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    private final ImageZoomDialog d;

    ZoomScaleListener(ImageZoomDialog d) {
        this.d = d;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        ImageViewTouch view = ImageZoomDialog.getCurrentImageView(d);
        // For example, scale 2 and factor 1.5 give 3, which is cut down to maxScale if that is
        // lower.
        float scale = Math.max(view.minScale, Math.min(view.maxScale, view.getScale() * detector.getScaleFactor()));
        view.zoomToWithoutRefresh(scale, detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        // The scale steps zoom without a refresh, so the picture is centred once at the end.
        ImageZoomDialog.getCurrentImageView(d).center();
    }
}
