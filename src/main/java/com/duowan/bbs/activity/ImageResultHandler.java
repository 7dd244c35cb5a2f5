package com.duowan.bbs.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.duowan.bbs.common.BitmapUtils;

import java.io.File;

/** Shows the picture EditPostActivity got, and keeps its path for the draft. */
class ImageResultHandler extends Handler {

    private final EditPostActivity a;

    ImageResultHandler(EditPostActivity a) {
        super(Looper.getMainLooper());
        this.a = a;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj != null) {
            a.imageFile = (File) msg.obj;
            a.app.setProperty(a.tempImageKey, a.imageFile.getPath());
            a.imagePreview.setImageBitmap(BitmapUtils.loadScaledBitmap(a.imageFile.getPath(), 100, 100));
            a.imagePreview.setVisibility(View.VISIBLE);
        }
    }
}
