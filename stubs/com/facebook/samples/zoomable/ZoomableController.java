/*
 * Stand-in for the ZoomableController of Fresco's samples (see README): turns the touches on a
 * ZoomableDraweeView into the zoom and move of its image, and tells the view when they change.
 */
package com.facebook.samples.zoomable;

import android.graphics.Matrix;
import android.view.MotionEvent;

public interface ZoomableController {

    interface Listener {
        /** The zoom and move, in view coordinates, to draw the fitted image with. */
        void onTransformChanged(Matrix transform);
    }

    void setListener(Listener listener);

    /** A disabled controller ignores touches; disabling it resets the zoom and move. */
    void setEnabled(boolean enabled);

    /** How many times the fitted image is zoomed; 1 while not zoomed in. */
    float getScaleFactor();

    /** Handles one touch event on the view; returns whether it was used. */
    boolean onTouchEvent(MotionEvent event);
}
