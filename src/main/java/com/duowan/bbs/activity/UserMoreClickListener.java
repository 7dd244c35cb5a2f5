/*
 * Shows a list dialog of four actions on UserInfoActivity's user and runs the chosen one's
 * listener, as if its own button had been tapped.
 */
package com.duowan.bbs.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/** UserInfoActivity's "more" icon: a menu of what can be done with the user. */
class UserMoreClickListener implements View.OnClickListener {

    private final UserInfoActivity activity;

    UserMoreClickListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // The array order must match the labels below, because which indexes both: item 0 runs add
        // friend and item 3 runs block.
        final View.OnClickListener[] actions = {new UserAddFriendClickListener(activity), new UserFollowClickListener(activity),
                new UserMessageClickListener(activity), new UserBlockClickListener(activity)};
        new AlertDialog.Builder(activity).setItems(new String[]{"加为好友", "关注", "发消息", "拉黑"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped view is passed on; none of these four listeners reads it.
                actions[which].onClick(v);
            }
        }).show();
    }
}
