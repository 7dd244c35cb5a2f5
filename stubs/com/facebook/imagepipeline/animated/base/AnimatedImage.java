/*
 * Stand-in for Fresco's AnimatedImage (see README): the frames of an animated image.
 */
package com.facebook.imagepipeline.animated.base;

public interface AnimatedImage {

    int getFrameCount();

    AnimatedImageFrame getFrame(int frameNumber);
}
