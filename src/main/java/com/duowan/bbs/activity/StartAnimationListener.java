/*
 * Runs when AppStart's fade animation ends: it launches the main screen and closes the splash.
 */
package com.duowan.bbs.activity;

import android.view.animation.Animation;

/** When AppStart's fade ends: the main screen, and AppStart closes. */
class StartAnimationListener implements Animation.AnimationListener {

    private final AppStart start;

    StartAnimationListener(AppStart start) {
        this.start = start;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The main screen is started before finish(), so AppStart is still open when the next
        // screen launches.
        AppStart.startMainActivity(start);
        start.finish();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
