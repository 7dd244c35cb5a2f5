package com.duowan.bbs.widget;

/** Told when ImageViewTouch's bitmap is replaced. */
public interface ImageChangeListener {
}
