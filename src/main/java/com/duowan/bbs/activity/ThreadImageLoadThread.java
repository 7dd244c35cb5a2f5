package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the picture an editor got back (album: the intent's uri; camera: the thumbnail in its
 * "data") into a file of the app on its own thread; the handler gets the file, or null.
 */
class ThreadImageLoadThread extends Thread {

    private final Activity activity;
    private final Intent data;
    private final Handler handler;

    ThreadImageLoadThread(Activity activity, int requestCode, Intent data, Handler handler) {
        this.activity = activity;
        this.data = data;
        this.handler = handler;
    }

    @Override
    public void run() {
        File file = new File(com.duowan.bbs.AppContext.getInstance().getImageDir(), "reply_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (data.getData() != null) {
                try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
                    in.transferTo(out);
                }
            } else {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (Exception e) {
            file = null;
        }
        handler.obtainMessage(file == null ? 0 : 1, file).sendToTarget();
    }
}
