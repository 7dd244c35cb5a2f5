/*
 * Opens MoreActivity with a plain startActivity; nothing comes back and MyInfoActivity stays
 * underneath.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;

/** MyInfoActivity's settings row: the "more" settings. */
class MyInfoSettingsClickListener implements View.OnClickListener {

    private final MyInfoActivity activity;

    MyInfoSettingsClickListener(MyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, MoreActivity.class));
    }
}
