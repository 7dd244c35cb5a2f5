/*
 * Stand-in for the TransformGestureDetector of Fresco's samples (see README): follows the first two
 * fingers on a view and tells its listener, as they move, how far the gesture has moved (the
 * change of their centre), scaled (the change of their distance) and about which point (their
 * centre where the gesture began). A finger going down or up begins a new gesture from there.
 */
package com.facebook.samples.gestures;

import android.view.MotionEvent;

public class TransformGestureDetector {

    public interface Listener {
        void onGestureBegin(TransformGestureDetector detector);

        void onGestureUpdate(TransformGestureDetector detector);

        void onGestureEnd(TransformGestureDetector detector);
    }

    private static final int MAX_POINTERS = 2;

    private Listener listener;
    private boolean gestureInProgress;
    private int pointerCount;
    private final int[] ids = new int[MAX_POINTERS];
    private final float[] startX = new float[MAX_POINTERS];
    private final float[] startY = new float[MAX_POINTERS];
    private final float[] currentX = new float[MAX_POINTERS];
    private final float[] currentY = new float[MAX_POINTERS];

    public static TransformGestureDetector newInstance() {
        return new TransformGestureDetector();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Ends a gesture in progress and forgets the fingers. */
    public void reset() {
        endGesture();
        pointerCount = 0;
    }

    /** Feeds one touch event of the view; returns true. */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < pointerCount; i++) {
                    int index = event.findPointerIndex(ids[i]);
                    if (index != -1) {
                        currentX[i] = event.getX(index);
                        currentY[i] = event.getY(index);
                    }
                }
                if (gestureInProgress && listener != null) {
                    listener.onGestureUpdate(this);
                }
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                // the fingers changed: what has been done so far stays, and a new gesture
                // begins from the fingers that are still down
                endGesture();
                int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
                        || event.getActionMasked() == MotionEvent.ACTION_UP ? event.getActionIndex() : -1;
                pointerCount = 0;
                for (int index = 0; index < event.getPointerCount() && pointerCount < MAX_POINTERS; index++) {
                    if (index != skip) {
                        ids[pointerCount] = event.getPointerId(index);
                        startX[pointerCount] = currentX[pointerCount] = event.getX(index);
                        startY[pointerCount] = currentY[pointerCount] = event.getY(index);
                        pointerCount++;
                    }
                }
                if (pointerCount > 0) {
                    gestureInProgress = true;
                    if (listener != null) {
                        listener.onGestureBegin(this);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
        }
        return true;
    }

    private void endGesture() {
        if (gestureInProgress) {
            gestureInProgress = false;
            if (listener != null) {
                listener.onGestureEnd(this);
            }
        }
    }

    /** The x of the point the gesture scales about: the fingers' centre where it began. */
    public float getPivotX() {
        return centre(startX);
    }

    public float getPivotY() {
        return centre(startY);
    }

    public float getTranslationX() {
        return centre(currentX) - centre(startX);
    }

    public float getTranslationY() {
        return centre(currentY) - centre(startY);
    }

    /** The fingers' distance now over their distance at the start; 1 with one finger. */
    public float getScale() {
        if (pointerCount < 2) {
            return 1f;
        }
        float startSpan = (float) Math.hypot(startX[1] - startX[0], startY[1] - startY[0]);
        float currentSpan = (float) Math.hypot(currentX[1] - currentX[0], currentY[1] - currentY[0]);
        return startSpan > 0 ? currentSpan / startSpan : 1f;
    }

    private float centre(float[] values) {
        float sum = 0;
        for (int i = 0; i < pointerCount; i++) {
            sum += values[i];
        }
        return pointerCount > 0 ? sum / pointerCount : 0;
    }
}
