/*
 * An Animation listener that, when the animation ends, calls center() on the ImageViewTouch it was
 * built with; start and repeat do nothing.
 */
package com.duowan.bbs.widget;

import android.view.animation.Animation;

/** After ImageViewTouch's zoom animation the picture is centred again. */
class ZoomAnimationListener implements Animation.AnimationListener {

    private final ImageViewTouch view;

    ZoomAnimationListener(ImageViewTouch view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.center();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
