package com.duowan.bbs.util;

import android.content.Context;

/** Converts between dp and pixels on the screen of a context. */
public class DensityUtil {

    /** The pixels of dpValue dp, rounded to the nearest pixel. */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
