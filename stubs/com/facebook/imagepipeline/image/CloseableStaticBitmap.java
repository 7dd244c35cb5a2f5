/*
 * Stand-in for Fresco's CloseableStaticBitmap (see README): the still image that the stand-in
 * pipeline decodes with BitmapFactory. Closing drops the bitmap without recycling it, since callers
 * may still show it.
 */
package com.facebook.imagepipeline.image;

import android.graphics.Bitmap;

public class CloseableStaticBitmap extends CloseableBitmap {

    private Bitmap bitmap;

    public CloseableStaticBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public synchronized Bitmap getUnderlyingBitmap() {
        return bitmap;
    }

    @Override
    public synchronized void close() {
        bitmap = null;
    }
}
