package com.duowan.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A FrameLayout that reports a swipe to the right across it, the gesture that closes a screen.
 * Without a listener it passes every touch on to its children.
 */
public class SwipeBackView extends FrameLayout {

    public interface SwipeBackListener {
        void onSwipeBack();
    }

    private final int touchSlop;
    private final int minFlingVelocity;

    private SwipeBackListener listener;
    private VelocityTracker velocityTracker;
    private float downX, downY;
    private boolean swiping;

    public SwipeBackView(Context context) {
        this(context, null);
    }

    public SwipeBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
    }

    public void setOnSwipeBackListener(SwipeBackListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (listener == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            startTracking(ev);
            break;

        case MotionEvent.ACTION_MOVE:
            trackMovement(ev);
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            // Only a drag to the right that is clearly more sideways than up or down is taken
            // from the children.
            if (dx > touchSlop && dx > Math.abs(dy) * 2) {
                swiping = true;
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            stopTracking();
            break;
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (listener == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // A down that no child took: this view follows the gesture itself.
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            startTracking(ev);
            return true;

        case MotionEvent.ACTION_MOVE:
            trackMovement(ev);
            float dx = ev.getX() - downX;
            if (!swiping && dx > touchSlop && dx > Math.abs(ev.getY() - downY) * 2) {
                swiping = true;
            }
            return true;

        case MotionEvent.ACTION_UP:
            trackMovement(ev);
            boolean swipedBack = false;
            if (swiping && velocityTracker != null) {
                velocityTracker.computeCurrentVelocity(1000);
                float distance = ev.getX() - downX;
                // A swipe counts when it crossed a third of the width, or ended in a fling to the
                // right.
                swipedBack = distance > getWidth() / 3
                        || (distance > 0 && velocityTracker.getXVelocity() > minFlingVelocity * 4);
            }
            stopTracking();
            swiping = false;
            if (swipedBack) {
                listener.onSwipeBack();
            }
            return true;

        case MotionEvent.ACTION_CANCEL:
            stopTracking();
            swiping = false;
            return true;
        }
        return true;
    }

    private void startTracking(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    private void trackMovement(MotionEvent ev) {
        if (velocityTracker != null) {
            velocityTracker.addMovement(ev);
        }
    }

    private void stopTracking() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
