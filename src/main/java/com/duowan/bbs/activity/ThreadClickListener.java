/*
 * Opens MyThread for the signed-in user on a tap of MyInfoActivity's threads row.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;

/** MyInfoActivity's threads row: the user's threads. */
class ThreadClickListener implements View.OnClickListener {

    private final MyInfoActivity activity;

    ThreadClickListener(MyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The "uid" extra is the logged-in user's id, as given by getLoginUid.
        activity.startActivity(new Intent(activity, MyThread.class).putExtra("uid", activity.appContext.getLoginUid()));
    }
}
