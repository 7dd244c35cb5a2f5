package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;

/** MyInfoActivity's bind button: the login screen, for a result. */
class BindClickListener implements View.OnClickListener {

    private final MyInfoActivity activity;

    BindClickListener(MyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), 0);
    }
}
