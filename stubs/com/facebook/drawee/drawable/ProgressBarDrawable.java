/*
 * Stand-in for Fresco's ProgressBarDrawable (see README): a horizontal bar along the bottom of its
 * bounds, its background across the whole width and its progress colour over the part that its
 * level (0 to 10000) says has loaded. The stand-in pipeline reports no progress, so while an image
 * loads the bar shows its background.
 */
package com.facebook.drawee.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ProgressBarDrawable extends Drawable {

    private static final int BACKGROUND_COLOR = 0x80000000;
    private static final int COLOR = 0x800080FF;
    private static final int PADDING = 10;
    private static final int BAR_WIDTH = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int alpha = 255;

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int left = bounds.left + PADDING;
        int right = bounds.right - PADDING;
        int bottom = bounds.bottom - PADDING;
        int top = bottom - BAR_WIDTH;
        drawBar(canvas, left, top, right, bottom, BACKGROUND_COLOR);
        drawBar(canvas, left, top, left + (right - left) * getLevel() / 10000, bottom, COLOR);
    }

    private void drawBar(Canvas canvas, int left, int top, int right, int bottom, int color) {
        paint.setColor(color);
        paint.setAlpha(Math.round(Color.alpha(color) * alpha / 255f));
        canvas.drawRect(left, top, right, bottom, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
