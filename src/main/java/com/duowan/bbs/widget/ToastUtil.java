/*
 * Builds Toasts without showing them; the caller still calls show(). The plain overloads hand
 * straight to Toast.makeText, and the overloads taking a string resource resolve it with
 * context.getText, then call the CharSequence version.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

/** Toasts, plain or with an icon (success or failure) before the text. */
public class ToastUtil {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, int textRes, int duration) {
        return makeText(context, context.getText(textRes), duration);
    }

    /**
     * The toast is made with the text, then its view is replaced by a new TextView holding the
     * same text with the icon at its left; an iconRes of 0 adds no icon.
     */
    public static Toast makeText(Context context, CharSequence text, int iconRes, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        TextView view = new TextView(context);
        view.setText(text);
        view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        toast.setView(view);
        return toast;
    }

    public static Toast makeText(Context context, int textRes, int iconRes, int duration) {
        return makeText(context, context.getText(textRes), iconRes, duration);
    }
}
