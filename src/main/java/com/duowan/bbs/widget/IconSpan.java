/*
 * Replaces its text with one icon whose height is the font's ascent-to-descent span and whose
 * width keeps the drawable's proportions. getSize copies the paint's own metrics into the line's
 * metrics so the icon adds no height, and draw places the icon against the baseline.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/**
 * Draws an icon in place of the characters it covers (one placeholder character), as high as the
 * text and centred on the line.
 */
public class IconSpan extends ReplacementSpan {

    private final Drawable drawable;

    public IconSpan(Context context, int drawableRes) {
        drawable = context.getResources().getDrawable(drawableRes);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // fm is null when only the width is asked for.
        if (fm != null) {
            fm.ascent = metrics.ascent;
            fm.descent = metrics.descent;
            fm.top = metrics.top;
            fm.bottom = metrics.bottom;
        }
        return width(metrics.descent - metrics.ascent);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int height = metrics.descent - metrics.ascent;
        // y is the baseline and ascent is negative, so the icon's top sits above the baseline by
        // the text's ascent.
        int iconTop = y + metrics.ascent;
        drawable.setBounds((int) x, iconTop, (int) x + width(height), iconTop + height);
        drawable.draw(canvas);
    }

    /** The icon's width at the given height, keeping its proportions. */
    private int width(int height) {
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // Drawables with no intrinsic size report -1, so the icon is drawn square.
        if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
            return height;
        }
        // A 48x24 drawable on a 30-pixel line is drawn 60 wide.
        return height * intrinsicWidth / intrinsicHeight;
    }
}
