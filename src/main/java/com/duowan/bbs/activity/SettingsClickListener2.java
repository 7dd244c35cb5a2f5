package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;

/** MyInfoActivity's settings row: the "more" settings. */
class SettingsClickListener2 implements View.OnClickListener {

    private final MyInfoActivity activity;

    SettingsClickListener2(MyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, MoreActivity.class));
    }
}
