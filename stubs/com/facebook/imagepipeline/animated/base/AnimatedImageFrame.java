/*
 * Stand-in for Fresco's AnimatedImageFrame (see README): one frame of an animated image.
 */
package com.facebook.imagepipeline.animated.base;

import android.graphics.Bitmap;

public interface AnimatedImageFrame {

    /** Draws the frame, scaled to width x height, into the bitmap. */
    void renderFrame(int width, int height, Bitmap bitmap);

    int getWidth();

    int getHeight();
}
