package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;

/** MyInfoActivity's user row: the user's own info as others see it. */
class RowClickListener implements View.OnClickListener {

    private final MyInfoActivity activity;

    RowClickListener(MyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, UserInfoActivity.class).putExtra("uid", activity.appContext.getLoginUid()));
    }
}
