package com.duowan.bbs.widget;

import android.support.v4.view.ViewPager;

/** The page listener of ImageViewPager. */
public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
