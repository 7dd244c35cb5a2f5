/*
 * Stand-in for Fresco's SimpleDraweeView. The served Fresco builds don't load images under this
 * host (see README), so this small ImageView loads the image of an http(s) or file address for real,
 * through the stand-in image pipeline (Fresco.getImagePipeline()), and shows it.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

public class SimpleDraweeView extends ImageView {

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
     * Shows the image that the controller loads, while this view is in a window, and until then
     * the hierarchy's progress bar image, if it has one; the controller it had stops showing its
     * image here.
     */
    public void setController(com.facebook.drawee.interfaces.DraweeController controller) {
        if (this.controller != null) {
            this.controller.onDetach();
        }
        this.controller = controller;
        this.uri = null;
        setImageDrawable(controller != null ? getHierarchy().getProgressBarImage() : null);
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
        if (uri == null || uri.getScheme() == null || !(uri.getScheme().startsWith("http") || uri.getScheme().equals("file"))) {
            super.setImageURI(uri);
            return;
        }
        Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(uri), null).subscribe(
                new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                    @Override
                    protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        CloseableReference<CloseableImage> reference = dataSource.getResult();
                        try {
                            // an answer for an address this view no longer shows is dropped
                            CloseableImage image = reference != null ? reference.get() : null;
                            if (image instanceof CloseableBitmap && uri.equals(SimpleDraweeView.this.uri)) {
                                Bitmap bitmap = ((CloseableBitmap) image).getUnderlyingBitmap();
                                if (bitmap != null) {
                                    setImageBitmap(bitmap);
                                }
                            }
                        } finally {
                            CloseableReference.closeSafely(reference);
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        // nothing shown, as before the image loaded
                    }
                }, UiThreadImmediateExecutorService.getInstance());
    }
}
