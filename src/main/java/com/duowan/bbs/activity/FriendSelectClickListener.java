package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;

import com.duowan.bbs.R;

/** SelectMyFriends' back (closes) and confirm (hands the friends picked back as "selectedFriends"). */
class FriendSelectClickListener implements View.OnClickListener {

    private final SelectMyFriends a;

    FriendSelectClickListener(SelectMyFriends a) {
        this.a = a;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.friend_selected_count) {
            a.setResult(android.app.Activity.RESULT_OK, new Intent().putExtra("selectedFriends", a.selectedMap));
        }
        a.finish();
    }
}
