/*
 * Stand-in for Fresco's SimpleDraweeView. The served Fresco builds don't load images under this
 * host (see README), so this small ImageView loads the image of an http(s) address for real, on a
 * background thread, and shows it.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SimpleDraweeView extends ImageView {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Uri uri;
    private GenericDraweeHierarchy hierarchy;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The hierarchy of the images this view shows; its actual image is set on this view. */
    public GenericDraweeHierarchy getHierarchy() {
        if (hierarchy == null) {
            hierarchy = new GenericDraweeHierarchy(this);
        }
        return hierarchy;
    }

    private com.facebook.drawee.interfaces.DraweeController controller;

    /**
     * Shows the image that the controller loads, while this view is in a window; the controller
     * it had stops showing its image here.
     */
    public void setController(com.facebook.drawee.interfaces.DraweeController controller) {
        if (this.controller != null) {
            this.controller.onDetach();
        }
        this.controller = controller;
        this.uri = null;
        setImageDrawable(null);
        if (controller != null) {
            controller.setHierarchy(getHierarchy());
            if (isAttachedToWindow()) {
                controller.onAttach();
            }
        }
    }

    public com.facebook.drawee.interfaces.DraweeController getController() {
        return controller;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (controller != null) {
            controller.onAttach();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (controller != null) {
            controller.onDetach();
        }
    }

    /** Shows the image at the address; until it has loaded, and when it can't be, nothing. */
    @Override
    public void setImageURI(final Uri uri) {
        this.uri = uri;
        setImageDrawable(null);
        if (uri == null || uri.getScheme() == null || !uri.getScheme().startsWith("http")) {
            super.setImageURI(uri);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && uri.equals(SimpleDraweeView.this.uri)) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap load(Uri uri) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
