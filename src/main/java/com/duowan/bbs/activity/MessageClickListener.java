/*
 * Opens PmActivity with a plain startActivity, so no result comes back and MyInfoActivity stays
 * underneath.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;

/** MyInfoActivity's messages row: the private messages and notices. */
class MessageClickListener implements View.OnClickListener {

    private final MyInfoActivity activity;

    MessageClickListener(MyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, PmActivity.class));
    }
}
