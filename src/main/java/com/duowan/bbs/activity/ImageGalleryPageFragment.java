/*
 * One zoomable page of the image gallery, which shows a single URL with Fresco and reacts to
 * events from ImageGalleryActivity. It loads its URL when the view is created. If that URL is a
 * thumbnail (ending in ".thumb.jpg"), it switches to the original on an OriginalRequestEvent for
 * its position, or on its own once the original is found in the disk cache. Loading an original
 * shows the thumbnail as a low-res placeholder and posts PageUpdateEvent so the activity updates
 * its URL list. A single tap goes back.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.R;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.gestures.GestureDetector;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.samples.gestures.TransformGestureDetector;
import com.facebook.samples.zoomable.DefaultZoomableController;
import com.facebook.samples.zoomable.ZoomableDraweeView;

import de.greenrobot.event.EventBus;

public class ImageGalleryPageFragment extends Fragment {

    /**
     * Starts from the arguments and is replaced by loadImage, so after an upgrade it holds the
     * original URL.
     */
    String url;
    /**
     * Set from the sticky PageSelectedEvent; true while this page's position is the selected one.
     */
    boolean isCurrent;
    int position;

    GestureDetector touchHandler;

    ZoomableDraweeView imageView;

    // once the thumbnail is shown, switch to the original if it is already in the disk cache
    ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            // url is read when the callback fires, after loadImage has updated it, so once the
            // original is showing no more disk checks are made.
            if (isThumbnail(url)) {
                Fresco.getImagePipeline().isInDiskCache(Uri.parse(toOriginalUrl(url)))
                        .subscribe(new BaseDataSubscriber<Boolean>() {
                            @Override
                            protected void onNewResultImpl(DataSource<Boolean> dataSource) {
                                // The result is a Boolean, and only true triggers the swap to the
                                // original.
                                if (dataSource.isFinished() && dataSource.getResult()) {
                                    loadImage(toOriginalUrl(url));
                                }
                            }

                            @Override
                            protected void onFailureImpl(DataSource<Boolean> dataSource) {

                            }
                        }, UiThreadImmediateExecutorService.getInstance());
            }
        }
    };

    public static ImageGalleryPageFragment newInstance(int position, String url) {

        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("url", url);
        ImageGalleryPageFragment fragment = new ImageGalleryPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reading the arguments in onAttach sets position and url before onCreateView and
        // onViewCreated use them.
        position = getArguments().getInt("position");
        url = getArguments().getString("url");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_gallery_page, container, false);

        touchHandler = GestureDetector.newInstance(getContext());
        touchHandler.setClickListener(new GestureDetector.ClickListener() {
            @Override
            public boolean onClick() {
                // A single tap leaves the gallery the same way the back key does, exit animation
                // included.
                getActivity().onBackPressed();
                return true;
            }
        });

        imageView = (ZoomableDraweeView) view.findViewById(R.id.image_gallery_page_image);
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setProgressBarImage(new ProgressBarDrawable())
                .build();
        imageView.setHierarchy(hierarchy);

        imageView.setZoomableController(new DefaultZoomableController(TransformGestureDetector.newInstance()) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // Each touch is fed to touchHandler as well as to super.onTouchEvent, and the event
                // is always reported as consumed.
                touchHandler.onTouchEvent(event);
                super.onTouchEvent(event);
                return true;
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registration happens here; the matching unregister is in onDestroyView().
        EventBus.getDefault().registerSticky(this);

        loadImage(url);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(ImageGalleryActivity.PageSelectedEvent event) {
        isCurrent = event.position == position;
    }

    public void onEventMainThread(ImageGalleryActivity.OriginalRequestEvent event) {
        // Other pages ignore the request, and a page already showing its original does nothing.
        if (event.position == position && isThumbnail(url)) {
            loadImage(toOriginalUrl(url));
        }
    }

    /**
     * For "p.jpg", "p.jpg.thumb.jpg" is shown first while "p.jpg" loads, and
     * PageUpdateEvent(position) is posted; for "p.jpg.thumb.jpg" only that URL is requested.
     * Decoding is capped at 4096 by 4096, and the old controller is passed in so the view can
     * reuse it.
     */
    void loadImage(String url) {
        this.url = url;

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        if (!isThumbnail(url)) {
            builder.setLowResImageRequest(ImageRequest.fromUri(Uri.parse(url + ".thumb.jpg")));
        }
        builder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.url))
                .setResizeOptions(new ResizeOptions(4096, 4096))
                .build())
                .setAutoPlayAnimations(true)
                .setOldController(imageView.getController())
                .setControllerListener(controllerListener);
        imageView.setController(builder.build());

        if (!isThumbnail(url)) {
            EventBus.getDefault().post(new ImageGalleryActivity.PageUpdateEvent(position));
        }
    }

    /**
     * Only the exact, case-sensitive suffix ".thumb.jpg" counts, and url must not be null.
     */
    public static boolean isThumbnail(String url) {
        return url.endsWith(".thumb.jpg");
    }

    public static String toOriginalUrl(String url) {
        if (isThumbnail(url)) {
            // Strips the suffix, so "a/p.png.thumb.jpg" becomes "a/p.png".
            return url.substring(0, url.length() - ".thumb.jpg".length());
        } else {
            return url;
        }
    }

}
