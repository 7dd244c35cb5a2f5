/*
 * Sets progressText's layout width to the given value once an animation ends, with MATCH_PARENT
 * height as FrameLayout params.
 */
package com.duowan.bbs.activity;

import android.view.animation.Animation;
import android.widget.FrameLayout;

/** When ThreadList's credits bar has slid in, it keeps its new width. */
class ProgressAnimationListener implements Animation.AnimationListener {

    private final ThreadList list;
    private final int width;

    ProgressAnimationListener(ThreadList list, int width, int reason) {
        this.list = list;
        this.width = width;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A view animation alone does not change the view's layout, so new layout params make the
        // final width stick; progressText must sit in a FrameLayout.
        list.progressText.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
