/*
 * Stand-in for Fresco's CloseableImage (see README): a decoded image that is released by close(),
 * and what a controller listener is told of it.
 */
package com.facebook.imagepipeline.image;

import java.io.Closeable;

public abstract class CloseableImage implements Closeable, ImageInfo {

    @Override
    public abstract void close();
}
