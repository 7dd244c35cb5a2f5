/*
 * Encodes the chosen picture as one Base64 line, with no line breaks, and posts it with the
 * activity's pending nickname to "updateuserinfo", all off the main thread; the task handler then
 * gets message 0 with the answer, or an empty message 0 if reading the file fails.
 */
package com.duowan.bbs.activity;

import android.util.Base64;

import com.duowan.bbs.comm.Rsp;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Sends MoreAccountProfile's nickname and avatar (the picture at path in Base64, when there is one) on its own thread. */
class AvatarUploadThread extends Thread {

    private final MoreAccountProfile activity;
    private final String path;
    private final File file;
    private final AvatarUploadTask task;

    AvatarUploadThread(MoreAccountProfile activity, String path, File file, AvatarUploadTask task) {
        this.activity = activity;
        this.path = path;
        this.file = file;
        this.task = task;
    }

    @Override
    public void run() {
        // Stays empty when there is no path or the file is gone, so the nickname is still sent.
        String avatar = "";
        try {
            // path is tested first, so a null path skips the file even when file is set.
            if (path != null && file.exists()) {
                avatar = Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP);
            }
        } catch (IOException e) {
            // No request is made here; the handler's message 0 carries a null obj.
            task.sendEmptyMessage(0);
            return;
        }
        // pendingName is read when the thread runs, not when it was built.
        Rsp<Rsp.Variables> rsp = activity.app.postApi("updateuserinfo", new TypeToken<Rsp<Rsp.Variables>>() {}.getType(),
                "nickname", activity.pendingName, "avatar", avatar);
        task.obtainMessage(0, rsp).sendToTarget();
    }
}
