/*
 * Starts picture picking for EditPostActivity by calling a new PickImageListener's onClick with no
 * dialog and item 1.
 */
package com.duowan.bbs.activity;

import android.view.View;

/** EditPostActivity's album tool (request 0). */
class AlbumLayoutListener implements View.OnClickListener {

    private final EditPostActivity a;

    AlbumLayoutListener(EditPostActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        new PickImageListener(a).onClick(null, 1);
    }
}
