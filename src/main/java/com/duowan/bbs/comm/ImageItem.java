package com.duowan.bbs.comm;

import java.io.Serializable;

/** A picture picked on the device, as the picture picker returns it. */
public class ImageItem implements Serializable {

    /** the picture's file path */
    public String path;
    /** send the picture as it is, not made smaller */
    public boolean isOriginal;

    public ImageItem(String path, boolean isOriginal) {
        this.path = path;
        this.isOriginal = isOriginal;
    }

    /**
     * Two items are the same picture when their paths are; the lists that travel in Intents are
     * copies, and the picker finds and removes pictures in them by this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageItem)) {
            return false;
        }
        ImageItem other = (ImageItem) o;
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
