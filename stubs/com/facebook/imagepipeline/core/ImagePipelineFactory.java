/*
 * Stand-in for Fresco's ImagePipelineFactory. The served Fresco builds don't load images under
 * this host (see README); the stand-in pipeline reads every image again over HTTP, so its main
 * disk cache holds nothing.
 */
package com.facebook.imagepipeline.core;

import com.facebook.cache.disk.DiskStorageCache;

public class ImagePipelineFactory {

    private static final ImagePipelineFactory instance = new ImagePipelineFactory();

    private final DiskStorageCache mainDiskStorageCache = new DiskStorageCache();

    public static ImagePipelineFactory getInstance() {
        return instance;
    }

    /** The disk cache of the pipeline's full-size images. */
    public DiskStorageCache getMainDiskStorageCache() {
        return mainDiskStorageCache;
    }
}
