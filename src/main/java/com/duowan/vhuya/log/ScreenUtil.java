package com.duowan.vhuya.log;

import android.content.Context;

/**
 * Screen unit conversions for the player's views.
 */
public class ScreenUtil {
    public static int dpToPx( Context context, float dp ) {
        return ( int ) ( dp * context.getResources().getDisplayMetrics().density + 0.5f );
    }
}
