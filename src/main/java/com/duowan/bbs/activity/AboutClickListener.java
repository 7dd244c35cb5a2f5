/*
 * Listens for taps on MoreActivity's about row and starts the About screen from that activity, the
 * only state it keeps.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;

/** MoreActivity's about row: opens the about screen. */
class AboutClickListener implements View.OnClickListener {

    private final MoreActivity activity;

    AboutClickListener(MoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, About.class));
    }
}
