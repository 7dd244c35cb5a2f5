package com.duowan.bbs.util;

import android.content.Context;

import com.duowan.bbs.activity.ImageGalleryActivity;

import java.util.ArrayList;

/** Opens the images of a post. */
public class ImageUtil {

    /**
     * Opens the gallery of a post's images at url, when url is one of them, and says whether it
     * did; any other address (a link, a video) is left to the caller.
     */
    public static boolean openImageViewer(Context context, ArrayList<String> urls, String url) {
        if (urls == null || !urls.contains(url)) {
            return false;
        }
        ImageGalleryActivity.start(context, url, urls);
        return true;
    }
}
