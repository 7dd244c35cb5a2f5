package com.duowan.bbs.activity;

import android.content.DialogInterface;
import android.net.Uri;

import java.io.File;

/**
 * The avatar source chosen: the picture goes to a new file in the avatar folder, taken by the
 * camera (0, then cropped into that file) or picked from the gallery (1).
 */
class AvatarSourceDialogListener implements DialogInterface.OnClickListener {

    private final MoreAccountProfile activity;

    AvatarSourceDialogListener(MoreAccountProfile activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new File(MoreAccountProfile.avatarDirectory).mkdirs();
        long now = System.currentTimeMillis();
        activity.imageFile = new File(MoreAccountProfile.avatarDirectory, "avatar_" + now + ".jpg");
        activity.imagePath = activity.imageFile.getAbsolutePath();
        activity.captureUri = Uri.fromFile(new File(MoreAccountProfile.avatarDirectory, "camera_" + now + ".jpg"));
        activity.cropOutputUri = Uri.fromFile(activity.imageFile);
        if (which == 0) {
            MoreAccountProfile.takePhoto(activity, activity.captureUri);
        } else if (which == 1) {
            MoreAccountProfile.pickFromGallery(activity, Uri.fromFile(activity.imageFile));
        }
    }
}
