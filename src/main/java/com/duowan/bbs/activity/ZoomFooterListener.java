/*
 * Saves ImageZoomDialog's current picture, refusing with a toast while a save runs or once it is
 * saved.
 */
package com.duowan.bbs.activity;

import android.view.View;

import com.duowan.bbs.util.UiHelper;

/** ImageZoomDialog's save bar: the picture shown is saved, once. */
class ZoomFooterListener implements View.OnClickListener {

    private final ImageZoomDialog d;

    ZoomFooterListener(ImageZoomDialog d) {
        this.d = d;
    }

    @Override
    public void onClick(View v) {
        if (d.isDownloading || d.isSaved) {
            UiHelper.showToast(d, d.isSaved ? "图片已保存" : "正在保存");
            return;
        }
        String url = (String) d.imageUrls.get(d.currentIndex);
        // The file name is the current time in milliseconds plus the URL from its last dot on,
        // such as ".jpg". With no dot, the whole URL is appended.
        d.saveImage(url, System.currentTimeMillis() + url.substring(Math.max(0, url.lastIndexOf('.'))));
    }
}
