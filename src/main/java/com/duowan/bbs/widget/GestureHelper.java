package com.duowan.bbs.widget;

import android.content.Context;
import android.view.GestureDetector;

/** The taps and drags of the older picture viewer. */
public class GestureHelper extends GestureDetector {

    public GestureHelper(Context context, OnGestureListener listener) {
        super(context, listener);
    }
}
