/*
 * Stand-in for the DefaultZoomableController of Fresco's samples (see README): zooms the image
 * between 1 and 4 times about the fingers' centre as two fingers pinch, and moves it with the
 * fingers while zoomed in. Zoomed back out to 1, the image is fitted again.
 */
package com.facebook.samples.zoomable;

import android.graphics.Matrix;
import android.view.MotionEvent;

import com.facebook.samples.gestures.TransformGestureDetector;

/**
 * Each update rebuilds activeTransform from previousTransform, the transform saved when the
 * gesture began, then scales about the detector's pivot and translates. A scale of 1 or less
 * resets to identity; above 4 it is scaled back about the moved pivot, so 5 gets a further 0.8 and
 * ends at 4.
 */
public class DefaultZoomableController implements ZoomableController, TransformGestureDetector.Listener {

    private static final float MAX_SCALE = 4f;

    private final TransformGestureDetector gestureDetector;
    private Listener listener;
    private boolean enabled;

    /** the transform when the current gesture began, and the transform now */
    private final Matrix previousTransform = new Matrix();
    private final Matrix activeTransform = new Matrix();
    private final float[] values = new float[9];

    public DefaultZoomableController(TransformGestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
        gestureDetector.setListener(this);
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            gestureDetector.reset();
            previousTransform.reset();
            activeTransform.reset();
            notifyTransformChanged();
        }
    }

    @Override
    public float getScaleFactor() {
        activeTransform.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (enabled) {
            return gestureDetector.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public void onGestureBegin(TransformGestureDetector detector) {
        previousTransform.set(activeTransform);
    }

    @Override
    public void onGestureUpdate(TransformGestureDetector detector) {
        activeTransform.set(previousTransform);
        activeTransform.postScale(detector.getScale(), detector.getScale(), detector.getPivotX(), detector.getPivotY());
        activeTransform.postTranslate(detector.getTranslationX(), detector.getTranslationY());
        float scale = getScaleFactor();
        if (scale <= 1f) {
            activeTransform.reset();
        } else if (scale > MAX_SCALE) {
            activeTransform.postScale(MAX_SCALE / scale, MAX_SCALE / scale,
                    detector.getPivotX() + detector.getTranslationX(),
                    detector.getPivotY() + detector.getTranslationY());
        }
        notifyTransformChanged();
    }

    @Override
    public void onGestureEnd(TransformGestureDetector detector) {
        previousTransform.set(activeTransform);
    }

    private void notifyTransformChanged() {
        if (listener != null) {
            listener.onTransformChanged(activeTransform);
        }
    }
}
