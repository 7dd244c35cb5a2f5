package com.duowan.bbs.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Pictures of the older editors. */
public class BitmapUtils {

    /** The picture at the path, scaled down by powers of two to about width x height; null when none can be read. */
    public static Bitmap loadScaledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
