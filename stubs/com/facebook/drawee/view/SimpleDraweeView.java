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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SimpleDraweeView extends ImageView {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Uri uri;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
