package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;

/** MoreAccountManage's add button: the login screen (type 5, adding an account) for a result. */
class AddAccountClickListener implements View.OnClickListener {

    private final MoreAccountManage activity;

    AddAccountClickListener(MoreAccountManage activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("LOGINTYPE", 5);
        activity.startActivityForResult(intent, 0);
    }
}
