/*
 * Handles UserInfoLoadThread's messages on the main looper. A what of 1 carries a UserInfo, which
 * is kept in the activity and spread over its avatar, texts and shield box. A what of 0 carries
 * the server's message text, and any other code shows the no-network string.
 */
package com.duowan.bbs.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duowan.bbs.R;
import com.duowan.bbs.model.UserInfo;
import com.duowan.bbs.util.AvatarUrl;
import com.duowan.bbs.util.UiHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

/** On the main thread after UserInfoLoadThread: the profile fills UserInfoActivity, or a toast tells why not. */
class UserInfoHandler extends Handler {

    private final UserInfoActivity activity;

    UserInfoHandler(UserInfoActivity activity) {
        // Tied to the main looper, so the views can be touched whatever thread creates the
        // handler.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The progress dialog closes on every outcome, before the branch.
        UiHelper.dismissDialog(activity.progressDialog);
        if (msg.what != 1) {
            // For example, the -1 sent when no answer arrived shows the network string.
            UiHelper.showToast(activity, msg.what == 0 ? (String) msg.obj : activity.getString(R.string.network_not_connected));
            return;
        }
        UserInfo info = (UserInfo) msg.obj;
        // Stored before the views are set, so any listener reading activity.userInfo sees the new
        // profile.
        activity.userInfo = info;
        ImageLoader.getInstance().displayImage(AvatarUrl.build(info.getUid(), "middle"), activity.avatarImage);
        activity.nameText.setText(info.getNickname());
        activity.groupText.setText(info.getGroupTitle());
        // Numbers go through String.valueOf because setText with an int would treat it as a
        // resource id.
        activity.postCountText.setText(String.valueOf(info.getPosts()));
        activity.threadCountText.setText(String.valueOf(info.getThreads()));
        activity.friendCountText.setText(String.valueOf(info.getFriends()));
        activity.fansCountText.setText(String.valueOf(info.getFollower()));
        activity.sexText.setText(info.getSex());
        activity.ageText.setText(String.valueOf(info.getAge()));
        activity.signText.setText(info.getSign());
        activity.creditsText.setText(String.valueOf(info.getCredits()));
        // Set after userInfo, so a listener that compares against userInfo.isShielded(), as
        // UserShieldCheckedListener does, finds no change and sends nothing.
        activity.blockCheckBox.setChecked(info.isShielded());
    }
}
