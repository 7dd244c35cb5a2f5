/*
 * Receives on the main thread the file that ThreadImageLoadThread produced. It sets that file as
 * the quick reply's picture and shows its bitmap on the picture button.
 */
package com.duowan.bbs.activity;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;

/** Takes the picture ThreadImageLoadThread kept as the quick reply's picture. */
class ThreadImageHandler extends Handler {

    private final ThreadView view;

    ThreadImageHandler(ThreadView view) {
        // The handler is bound to the main looper, so the button update runs on the UI thread even
        // though the loader sends from a worker.
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        // A null obj means the copy failed, and the previously chosen picture stays.
        if (msg.obj != null) {
            view.tempFile = (File) msg.obj;
            view.imagePath = view.tempFile.getPath();
            view.imageName = view.tempFile.getName();
            view.imageButton.setImageBitmap(BitmapFactory.decodeFile(view.imagePath));
        }
    }
}
