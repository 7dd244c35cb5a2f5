package com.duowan.bbs.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Pictures read from files. */
public class BitmapUtils {

    /** The picture at path, read at the largest power-of-two reduction that stays at least width x height. */
    public static Bitmap decodeSampled(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
