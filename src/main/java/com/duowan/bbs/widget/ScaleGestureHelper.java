package com.duowan.bbs.widget;

import android.content.Context;
import android.view.ScaleGestureDetector;

/** The pinches of the older picture viewer. */
public class ScaleGestureHelper extends ScaleGestureDetector {

    public ScaleGestureHelper(Context context, OnScaleGestureListener listener) {
        super(context, listener);
    }
}
