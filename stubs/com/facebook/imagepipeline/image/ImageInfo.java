/*
 * Stand-in for Fresco's ImageInfo (see README): what a controller listener is told about the image
 * that was set. The app's listeners read nothing from it, so the stand-in holds nothing.
 */
package com.facebook.imagepipeline.image;

public interface ImageInfo {
}
