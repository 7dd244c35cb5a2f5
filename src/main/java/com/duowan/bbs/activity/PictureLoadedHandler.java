package com.duowan.bbs.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.duowan.bbs.common.BitmapUtils;

import java.io.File;

/** Shows the picture PostReplyActivity got, and keeps its path for the draft. */
class PictureLoadedHandler extends Handler {

    private final PostReplyActivity a;

    PictureLoadedHandler(PostReplyActivity a) {
        super(Looper.getMainLooper());
        this.a = a;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj != null) {
            a.tempImageFile = (File) msg.obj;
            a.appContext.setProperty(a.tempImageName, a.tempImageFile.getPath());
            a.pictureView.setImageBitmap(BitmapUtils.loadScaledBitmap(a.tempImageFile.getPath(), 100, 100));
            a.pictureView.setVisibility(View.VISIBLE);
        }
    }
}
