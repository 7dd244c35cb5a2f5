/*
 * Stand-in for the ZoomableDraweeView of Fresco's samples (see README): a drawee view (the stand-in
 * SimpleDraweeView, which handles its controller) that shows the image its controller loads,
 * fitted by its hierarchy's scale type, and that the user zooms with two fingers (up to 4 times)
 * and moves with one while zoomed in, or as its zoomable controller, when it is given one, says.
 */
package com.facebook.samples.zoomable;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class ZoomableDraweeView extends SimpleDraweeView {

    private static final float MAX_ZOOM = 4f;

    /** the zoom and move on top of the fitted image; identity while not zoomed in */
    private final Matrix zoomMatrix = new Matrix();
    private float zoom = 1f;

    /*
     * Not a DefaultZoomableController: these zoom step by step (a pinch held past 4 times zooms
     * out again as soon as the fingers close), also by a double tap and drag, and move only past
     * the touch slop, where that controller scales from the gesture's start and has neither.
     */
    private ScaleGestureDetector scaleDetector;
    private GestureDetector moveDetector;

    /** When set, it turns this view's touches into the zoom and move instead of the detectors above. */
    private ZoomableController zoomableController;

    public ZoomableDraweeView(Context context) {
        super(context);
        init(context);
    }

    public ZoomableDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                zoomMatrix.postScale(newZoom / zoom, newZoom / zoom, detector.getFocusX(), detector.getFocusY());
                zoom = newZoom;
                applyZoom();
                return true;
            }
        });
        moveDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom > 1f) {
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyZoom();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The hierarchy's scale type fits the image into this view; its progress bar image, if any, is
     * shown while an image loads (this view's own hierarchy takes it over).
     */
    public void setHierarchy(GenericDraweeHierarchy hierarchy) {
        if (hierarchy.getActualImageScaleType() == ScalingUtils.ScaleType.FIT_CENTER) {
            setScaleType(ScaleType.FIT_CENTER);
        }
        getHierarchy().setProgressBarImage(hierarchy.getProgressBarImage());
    }

    public void setZoomableController(ZoomableController zoomableController) {
        this.zoomableController = zoomableController;
        zoomableController.setListener(new ZoomableController.Listener() {
            @Override
            public void onTransformChanged(Matrix transform) {
                zoomMatrix.set(transform);
                zoom = ZoomableDraweeView.this.zoomableController.getScaleFactor();
                applyZoom();
            }
        });
        zoomableController.setEnabled(getDrawable() != null);
    }

    /** A new image starts fitted, not zoomed. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets its image before this class's fields exist.
        if (zoomMatrix != null) {
            zoom = 1f;
            applyZoom();
            if (zoomableController != null) {
                // disabling resets the controller's zoom too; it zooms only an image
                zoomableController.setEnabled(false);
                zoomableController.setEnabled(drawable != null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomableController != null) {
            zoomableController.onTouchEvent(event);
        } else {
            scaleDetector.onTouchEvent(event);
            moveDetector.onTouchEvent(event);
        }
        // While zoomed in, a drag moves the image instead of paging the pager this view is in.
        if (zoom > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    /** Fitted while not zoomed in; otherwise the fitted image with the zoom and move on top. */
    private void applyZoom() {
        Drawable drawable = getDrawable();
        if (zoom <= 1f || drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            zoomMatrix.reset();
            zoom = 1f;
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.postConcat(zoomMatrix);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }
}
