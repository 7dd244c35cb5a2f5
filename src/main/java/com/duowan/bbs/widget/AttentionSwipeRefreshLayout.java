/*
 * Lets the owner decide whether the content can still scroll up, which decides whether a downward
 * pull starts a refresh.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/** A SwipeRefreshLayout whose owner tells whether its content can still scroll up. */
public class AttentionSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface CanScrollUpHandler {
        boolean canChildScrollUp();
    }

    /**
     * Null until set; while it is null, the layout's own check is used.
     */
    private CanScrollUpHandler canScrollUpHandler;

    public AttentionSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanChildScrollUpHandler(CanScrollUpHandler handler) {
        canScrollUpHandler = handler;
    }

    @Override
    public boolean canChildScrollUp() {
        // Returning true keeps a downward pull from starting a refresh.
        return canScrollUpHandler != null ? canScrollUpHandler.canChildScrollUp() : super.canChildScrollUp();
    }
}
