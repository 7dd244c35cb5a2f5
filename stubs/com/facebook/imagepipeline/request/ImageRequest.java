/*
 * Stand-in for Fresco's ImageRequest (see README): the address of the image to load.
 */
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequest {

    private final Uri sourceUri;

    private ImageRequest(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    private com.facebook.imagepipeline.common.ResizeOptions resizeOptions;

    protected ImageRequest(ImageRequestBuilder builder) {
        this.sourceUri = builder.getSourceUri();
        this.resizeOptions = builder.getResizeOptions();
    }

    /** The size the image is wanted at, or null for the whole image. */
    public com.facebook.imagepipeline.common.ResizeOptions getResizeOptions() {
        return resizeOptions;
    }

    public static ImageRequest fromUri(String uriString) {
        return new ImageRequest(Uri.parse(uriString));
    }

    public static ImageRequest fromUri(Uri uri) {
        return new ImageRequest(uri);
    }

    public Uri getSourceUri() {
        return sourceUri;
    }
}
