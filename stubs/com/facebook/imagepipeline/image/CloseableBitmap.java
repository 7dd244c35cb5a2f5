/*
 * Stand-in for Fresco's CloseableBitmap (see README): a decoded image held as one Bitmap.
 */
package com.facebook.imagepipeline.image;

import android.graphics.Bitmap;

public abstract class CloseableBitmap extends CloseableImage {

    /** The bitmap, or null once the image is closed. */
    public abstract Bitmap getUnderlyingBitmap();
}
