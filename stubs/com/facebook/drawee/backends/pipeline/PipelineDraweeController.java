/*
 * Stand-in for Fresco's PipelineDraweeController (see README): fetches its request's image through
 * the image pipeline and shows it in the view's hierarchy on the main thread. The
 * decoded image is kept, so the view coming back into a window shows it again without a reload.
 * A low-res request, when given, is loaded beside it and shown until the image comes; the
 * controller listener, when given, hears whether the image was set or failed.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.IOException;

public class PipelineDraweeController implements DraweeController {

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
            fetch(imageRequest, new Result() {
                @Override
                public void set(Bitmap result) {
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
    }

    /** Shows the low-res image if it comes while the image is still loading. */
    private void loadLowRes() {
        fetch(lowResImageRequest, new Result() {
            @Override
            public void set(Bitmap result) {
                if (attached && loading && bitmap == null && result != null && hierarchy != null) {
                    hierarchy.setImage(new BitmapDrawable(Resources.getSystem(), result), 0f, true);
                }
            }
        });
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

    /** Where a fetched image goes, on the main thread: the image, or null when it can't be had. */
    private interface Result {
        void set(Bitmap bitmap);
    }

    /** Fetches the request's image through the image pipeline. */
    private static void fetch(ImageRequest request, final Result result) {
        Fresco.getImagePipeline().fetchDecodedImage(request, null).subscribe(
                new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                    @Override
                    protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        result.set(((CloseableBitmap) dataSource.getResult().get()).getUnderlyingBitmap());
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        result.set(null);
                    }
                }, UiThreadImmediateExecutorService.getInstance());
    }
}
