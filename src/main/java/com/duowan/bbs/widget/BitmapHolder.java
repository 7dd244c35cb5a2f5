package com.duowan.bbs.widget;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** A bitmap with the rotation (a multiple of 90 degrees) it is shown at. */
public class BitmapHolder {

    private Bitmap bitmap;
    private int rotation;

    public BitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    private boolean sideways() {
        return rotation / 90 % 2 != 0;
    }

    public int getWidth() {
        return sideways() ? bitmap.getHeight() : bitmap.getWidth();
    }

    public int getHeight() {
        return sideways() ? bitmap.getWidth() : bitmap.getHeight();
    }

    /** Turns the bitmap about its centre, then moves it back to the origin. */
    public Matrix getRotateMatrix() {
        Matrix matrix = new Matrix();
        if (rotation != 0) {
            matrix.preTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            matrix.postRotate(rotation);
            matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        }
        return matrix;
    }
}
