/*
 * Opens a given screen from an activity on click. The request code picks between a plain start and
 * a start that returns a result to the caller.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Opens a screen of the older app; ThreadList's side-menu entries are such listeners.
 */
class StartScreenListener implements View.OnClickListener {

    private final Activity activity;
    private final Class<?> screen;
    private final int requestCode;

    StartScreenListener(Activity activity, Class<?> screen, int requestCode) {
        this.activity = activity;
        this.screen = screen;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, screen);
        // A negative code, such as -1 for search or summary, means no result is wanted. A code of
        // 0, as for settings, routes the result to the caller's onActivityResult with request code
        // 0.
        if (requestCode < 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
