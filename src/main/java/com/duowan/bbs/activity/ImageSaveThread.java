/*
 * Writes the picture at path under the given name in the public pictures folder, then reports on
 * the UI thread. The dialog's isDownloading and isSaved flags are set from this worker thread, and
 * the toast reads isSaved.
 */
package com.duowan.bbs.activity;

import android.os.Environment;

import com.duowan.bbs.util.UiHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/** Downloads ImageZoomDialog's picture into the device's pictures folder on its own thread. */
class ImageSaveThread extends Thread {

    private final ImageZoomDialog d;
    private final String path;
    private final String name;

    ImageSaveThread(ImageZoomDialog d, String path, String name) {
        this.d = d;
        this.path = path;
        this.name = name;
    }

    @Override
    public void run() {
        d.isDownloading = true;
        final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        // The result of mkdirs is not checked, so a folder that cannot be made surfaces as a
        // failed write below.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(ImageZoomDialog.readStream(new URL(path).openStream()));
            d.isSaved = true;
        } catch (Exception e) {
            // Any failure, from opening the URL to writing the file, ends here and is reported as
            // a failed save.
            d.isSaved = false;
        }
        // Cleared after either outcome.
        d.isDownloading = false;
        // Toasts must be shown on the UI thread, so the message is posted there.
        d.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UiHelper.showToast(d, d.isSaved ? "图片已保存到" + file.getPath() : "保存失败");
            }
        });
    }
}
