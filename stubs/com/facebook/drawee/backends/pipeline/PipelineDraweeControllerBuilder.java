/*
 * Stand-in for Fresco's PipelineDraweeControllerBuilder (see README): builds the controller that
 * loads one image request into a drawee view.
 */
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public class PipelineDraweeControllerBuilder {

    private ImageRequest imageRequest;
    private boolean autoPlayAnimations;

    /**
     * The controller the view had. Fresco reuses it for the new image; this stand-in always builds
     * a new one, and the view stops the old one when it is given the new.
     */
    public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
        return this;
    }

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
        return this;
    }

    private ImageRequest lowResImageRequest;

    /** A smaller image, shown until the image of the main request has loaded. */
    public PipelineDraweeControllerBuilder setLowResImageRequest(ImageRequest lowResImageRequest) {
        this.lowResImageRequest = lowResImageRequest;
        return this;
    }

    private com.facebook.drawee.controller.ControllerListener<? super com.facebook.imagepipeline.image.ImageInfo> controllerListener;

    /** Told when the controller's image has been set, or failed to load. */
    public PipelineDraweeControllerBuilder setControllerListener(
            com.facebook.drawee.controller.ControllerListener<? super com.facebook.imagepipeline.image.ImageInfo> controllerListener) {
        this.controllerListener = controllerListener;
        return this;
    }

    /** Play an animated image at once; the stand-in decodes only still images (an animation's first frame). */
    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlayAnimations) {
        this.autoPlayAnimations = autoPlayAnimations;
        return this;
    }

    public PipelineDraweeController build() {
        return new PipelineDraweeController(imageRequest, lowResImageRequest, controllerListener);
    }
}
