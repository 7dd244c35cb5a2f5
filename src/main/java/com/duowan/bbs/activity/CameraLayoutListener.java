/*
 * Starts EditPostActivity's image pick at once, calling PickImageListener's dialog click with a
 * null dialog and choice 0.
 */
package com.duowan.bbs.activity;

import android.view.View;

/** EditPostActivity's camera tool (request 1). */
class CameraLayoutListener implements View.OnClickListener {

    private final EditPostActivity a;

    CameraLayoutListener(EditPostActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        new PickImageListener(a).onClick(null, 0);
    }
}
