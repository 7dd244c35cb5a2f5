/*
 * Reads the Friend at the tapped position from the adapter view and opens UserInfoActivity with
 * its uid.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.duowan.bbs.model.Friend;

/** A tap on a friend opens the friend's info. */
class FriendItemClickListener implements AdapterView.OnItemClickListener {

    private final MyFriends activity;

    FriendItemClickListener(MyFriends activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition accounts for the list's header views, so the position maps to the
        // right friend without adjusting it.
        activity.startActivity(new Intent(activity, UserInfoActivity.class)
                .putExtra("uid", ((Friend) parent.getItemAtPosition(position)).getUid()));
    }
}
