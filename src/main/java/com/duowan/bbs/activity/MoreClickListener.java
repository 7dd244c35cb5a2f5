/*
 * Flips PostActivity's static sharedLayout between VISIBLE and GONE; any other state, such as
 * INVISIBLE, becomes VISIBLE.
 */
package com.duowan.bbs.activity;

import android.view.View;

/** PostActivity's more button shows or hides the tools. */
class MoreClickListener implements View.OnClickListener {

    private final PostActivity a;

    MoreClickListener(PostActivity a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        PostActivity.sharedLayout.setVisibility(PostActivity.sharedLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
