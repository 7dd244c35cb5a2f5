/*
 * Stand-in for Fresco's drawee GestureDetector (see README): tells its click listener of a click,
 * a single finger that goes down and comes up again within the long-press time without moving
 * further than the touch slop.
 */
package com.facebook.drawee.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class GestureDetector {

    public interface ClickListener {
        /** Returns whether the click was handled. */
        boolean onClick();
    }

    private final float singleTapSlopPx;
    private ClickListener clickListener;
    private boolean isClickCandidate;
    private long actionDownTime;
    private float actionDownX;
    private float actionDownY;

    public GestureDetector(Context context) {
        singleTapSlopPx = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static GestureDetector newInstance(Context context) {
        return new GestureDetector(context);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /** Feeds one touch event; always returns true, to keep receiving the gesture. */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isClickCandidate = true;
                actionDownTime = event.getEventTime();
                actionDownX = event.getX();
                actionDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (movedTooFar(event)) {
                    isClickCandidate = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                // a second finger (a pinch) or a gesture taken by a parent is no click
                isClickCandidate = false;
                break;
            case MotionEvent.ACTION_UP:
                if (isClickCandidate && !movedTooFar(event)
                        && event.getEventTime() - actionDownTime <= ViewConfiguration.getLongPressTimeout()
                        && clickListener != null) {
                    clickListener.onClick();
                }
                isClickCandidate = false;
                break;
        }
        return true;
    }

    private boolean movedTooFar(MotionEvent event) {
        return Math.abs(event.getX() - actionDownX) > singleTapSlopPx
                || Math.abs(event.getY() - actionDownY) > singleTapSlopPx;
    }
}
