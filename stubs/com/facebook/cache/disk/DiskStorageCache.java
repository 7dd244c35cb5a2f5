/*
 * Stand-in for Fresco's DiskStorageCache. The served Fresco builds don't load images under this
 * host (see README); the stand-in pipeline writes no image to disk, so this cache is always empty.
 */
package com.facebook.cache.disk;

public class DiskStorageCache {

    /** The bytes the cache holds on disk: none. */
    public long getSize() {
        return 0;
    }
}
