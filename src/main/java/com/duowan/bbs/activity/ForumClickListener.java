/*
 * Opens MyFavorite for the signed-in user, passing the login uid as "uid".
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;

/** MyInfoActivity's forums row: the forums the user follows. */
class ForumClickListener implements View.OnClickListener {

    private final MyInfoActivity activity;

    ForumClickListener(MyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The uid is read from appContext at click time, not when the listener is made.
        activity.startActivity(new Intent(activity, MyFavorite.class).putExtra("uid", activity.appContext.getLoginUid()));
    }
}
