package com.duowan.bbs.comm;

import java.util.ArrayList;

/** A folder of pictures on the device, as the picture picker lists it. */
public class AlbumItem {

    public ArrayList<ImageItem> images = new ArrayList<ImageItem>();

    private String albumDir;
    private String firstImagePath;

    public void setAlbumDir(String albumDir) {
        this.albumDir = albumDir;
    }

    /** The folder's own name: the last part of its path. */
    public String getAlbumName() {
        return albumDir.substring(albumDir.lastIndexOf('/') + 1);
    }

    /** The picture that stands for the album, or null while it has none. */
    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }
}
