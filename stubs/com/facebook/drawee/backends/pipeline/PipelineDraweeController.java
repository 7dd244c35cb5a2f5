/*
 * Stand-in for Fresco's PipelineDraweeController (see README): loads its request's image on a
 * background thread, over HTTP or from a local file, decodes it with BitmapFactory (smaller, when
 * the request has resize options) and shows it in the view's hierarchy on the main thread. The
 * decoded image is kept, so the view coming back into a window shows it again without a reload.
 * A low-res request, when given, is loaded beside it and shown until the image comes; the
 * controller listener, when given, hears whether the image was set or failed.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class PipelineDraweeController implements DraweeController {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final ImageRequest imageRequest;
    private GenericDraweeHierarchy hierarchy;
    private boolean attached;
    private boolean loading;
    private Bitmap bitmap;

    private final ImageRequest lowResImageRequest;
    private final ControllerListener<? super ImageInfo> controllerListener;

    private static int nextId;
    /** the id the listener is told, unique among the controllers */
    private final String id = String.valueOf(nextId++);

    PipelineDraweeController(ImageRequest imageRequest, ImageRequest lowResImageRequest,
                             ControllerListener<? super ImageInfo> controllerListener) {
        this.imageRequest = imageRequest;
        this.lowResImageRequest = lowResImageRequest;
        this.controllerListener = controllerListener;
    }

    @Override
    public void setHierarchy(GenericDraweeHierarchy hierarchy) {
        this.hierarchy = hierarchy;
    }

    @Override
    public void onAttach() {
        attached = true;
        if (bitmap != null) {
            show();
        } else if (!loading && imageRequest != null) {
            loading = true;
            if (lowResImageRequest != null) {
                loadLowRes();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap result = decode(imageRequest.getSourceUri(), imageRequest.getResizeOptions());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loading = false;
                            bitmap = result;
                            if (attached && bitmap != null) {
                                show();
                                if (controllerListener != null) {
                                    controllerListener.onFinalImageSet(id, new CloseableStaticBitmap(bitmap), null);
                                }
                            }
                            // a controller that has left its view (or was replaced) shows and tells nothing
                            if (attached && bitmap == null) {
                                IOException failure = new IOException("could not load " + imageRequest.getSourceUri());
                                if (hierarchy != null) {
                                    hierarchy.setFailure(failure);
                                }
                                if (controllerListener != null) {
                                    controllerListener.onFailure(id, failure);
                                }
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /** Shows the low-res image if it comes while the image is still loading. */
    private void loadLowRes() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap result = decode(lowResImageRequest.getSourceUri(), lowResImageRequest.getResizeOptions());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (attached && loading && bitmap == null && result != null && hierarchy != null) {
                            hierarchy.setImage(new BitmapDrawable(Resources.getSystem(), result), 0f, true);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDetach() {
        attached = false;
    }

    private void show() {
        if (hierarchy != null) {
            hierarchy.setImage(new BitmapDrawable(Resources.getSystem(), bitmap), 1f, true);
        }
    }

    /**
     * Decodes the image, halving its size while both sides stay no smaller than the resize
     * options; null when it can't be read or decoded.
     */
    private static Bitmap decode(Uri uri, ResizeOptions resizeOptions) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (resizeOptions != null) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                InputStream in = open(uri);
                try {
                    BitmapFactory.decodeStream(in, null, bounds);
                } finally {
                    in.close();
                }
                int sampleSize = 1;
                while (bounds.outWidth / (sampleSize * 2) >= resizeOptions.width
                        && bounds.outHeight / (sampleSize * 2) >= resizeOptions.height) {
                    sampleSize *= 2;
                }
                options.inSampleSize = sampleSize;
            }
            InputStream in = open(uri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        return new URL(uri.toString()).openStream();
    }
}
