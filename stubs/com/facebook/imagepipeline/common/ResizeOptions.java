/*
 * Stand-in for Fresco's ResizeOptions (see README): the size an image is wanted at, so that a large
 * picture is decoded smaller (down to no less than this size) instead of whole.
 */
package com.facebook.imagepipeline.common;

public class ResizeOptions {

    public final int width;
    public final int height;

    public ResizeOptions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
