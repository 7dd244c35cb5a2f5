/*
 * Takes the upload's Rsp from the message on the main thread, closes the loading dialog and lets
 * UiHelper show the outcome. Only when showOutcome returns true does it show the pending nickname
 * and, for a picture file that exists, evict the avatar from the caches.
 */
package com.duowan.bbs.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.util.UiHelper;

import java.io.File;

/** On the main thread after AvatarUploadThread: the dialog closes, the outcome shows, and the new nickname, if one was entered, and avatar stand. */
class AvatarUploadTask extends Handler {

    private final MoreAccountProfile activity;
    private final String path;
    private final File file;

    AvatarUploadTask(MoreAccountProfile activity, String path, File file) {
        // Bound to the main looper so that handleMessage can touch views whichever thread sends
        // the message.
        super(Looper.getMainLooper());
        this.activity = activity;
        this.path = path;
        this.file = file;
    }

    @Override
    public void handleMessage(Message msg) {
        UiHelper.dismissDialog(activity.loadingDialog);
        Rsp<?> rsp = (Rsp<?>) msg.obj;
        if (UiHelper.showOutcome(activity, rsp)) {
            if (!activity.pendingName.isEmpty()) {
                activity.nicknameView.setText(activity.pendingName);
            }
            // Only a path whose file exists leads to the evictions in all three sizes and sets
            // needRefresh, so the screens showing the avatar load it again.
            if (path != null && file.exists()) {
                activity.app.refreshAvatar(activity.app.getLoginUid());
                AppContext.needRefresh = true;
            }
        }
    }
}
