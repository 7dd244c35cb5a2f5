/*
 * Stand-in for Fresco's CloseableAnimatedImage (see README): a decoded animated image. The stand-in
 * pipeline decodes with BitmapFactory, which gives an animated image's first frame as a still
 * bitmap, so it makes none of these itself.
 */
package com.facebook.imagepipeline.image;

import com.facebook.imagepipeline.animated.base.AnimatedImage;

public class CloseableAnimatedImage extends CloseableImage {

    private AnimatedImage image;

    public CloseableAnimatedImage(AnimatedImage image) {
        this.image = image;
    }

    /** The animated image, or null once closed. */
    public synchronized AnimatedImage getImage() {
        return image;
    }

    @Override
    public synchronized void close() {
        image = null;
    }
}
