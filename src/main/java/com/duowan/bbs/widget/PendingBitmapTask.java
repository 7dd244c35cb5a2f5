package com.duowan.bbs.widget;

/** Sets a bitmap on an ImageViewTouch once it has been laid out. */
class PendingBitmapTask implements Runnable {

    private final ImageViewTouch view;
    private final BitmapHolder holder;
    private final boolean reset;

    PendingBitmapTask(ImageViewTouch view, BitmapHolder holder, boolean reset) {
        this.view = view;
        this.holder = holder;
        this.reset = reset;
    }

    @Override
    public void run() {
        view.setBitmapHolder(holder, reset);
    }
}
