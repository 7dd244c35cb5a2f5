/*
 * Receives the UserInfo posted by the profile load on the main thread, closes the loading dialog
 * and puts the nickname into nicknameView.
 */
package com.duowan.bbs.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duowan.bbs.R;
import com.duowan.bbs.model.UserInfo;
import com.duowan.bbs.util.UiHelper;

/** On the main thread after ProfileLoadThread: the dialog closes and the nickname shows. */
class ProfileLoadHandler extends Handler {

    private final MoreAccountProfile activity;

    ProfileLoadHandler(MoreAccountProfile activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // The dialog is closed before the null check, so it goes away on failure as well as on
        // success.
        UiHelper.dismissDialog(activity.loadingDialog);
        UserInfo info = (UserInfo) msg.obj;
        // Null means no usable profile came back; the user sees the not-connected message and the
        // nickname stays as it was.
        if (info == null) {
            UiHelper.showToast(activity, activity.getString(R.string.network_not_connected));
            return;
        }
        activity.nicknameView.setText(info.getNickname());
    }
}
