package com.duowan.bbs.activity;

import android.support.v4.view.ViewPager;

import com.duowan.bbs.widget.PageChangeListener;

/** A new page of ImageZoomDialog: its index shows, and it is not saved yet. */
class ZoomPageChangeListener extends ViewPager.SimpleOnPageChangeListener implements PageChangeListener {

    private final ImageZoomDialog d;

    ZoomPageChangeListener(ImageZoomDialog d) {
        this.d = d;
    }

    @Override
    public void onPageSelected(int position) {
        d.currentIndex = position;
        d.isSaved = false;
        d.updateIndex();
    }
}
