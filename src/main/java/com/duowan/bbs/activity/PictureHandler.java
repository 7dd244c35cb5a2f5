package com.duowan.bbs.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.common.BitmapUtils;

import java.io.File;

/** Shows the picture an older editor got in its view, and keeps its path under the key for the draft. */
abstract class PictureHandler extends Handler {

    private final ImageView view;
    private final String key;

    PictureHandler(ImageView view, String key) {
        super(Looper.getMainLooper());
        this.view = view;
        this.key = key;
    }

    /** The editor keeps the file to send. */
    abstract void picked(File file);

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj != null) {
            File file = (File) msg.obj;
            picked(file);
            AppContext.getInstance().setProperty(key, file.getPath());
            view.setImageBitmap(BitmapUtils.loadScaledBitmap(file.getPath(), 100, 100));
            view.setVisibility(View.VISIBLE);
        }
    }
}
