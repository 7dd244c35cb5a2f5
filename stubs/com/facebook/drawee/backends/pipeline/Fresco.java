/*
 * Stand-in for Fresco's Fresco entry point. The served Fresco builds don't load images under this
 * host (see README), so this gives the app the small image pipeline of these stand-ins, which needs
 * no initialisation.
 */
package com.facebook.drawee.backends.pipeline;

import com.facebook.imagepipeline.core.ImagePipeline;

public class Fresco {

    private static final ImagePipeline imagePipeline = new ImagePipeline();

    /** A builder of the controller that loads one image into a drawee view. */
    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }

    public static ImagePipeline getImagePipeline() {
        return imagePipeline;
    }

    /** The factory of the pipeline's parts, among them its disk cache. */
    public static com.facebook.imagepipeline.core.ImagePipelineFactory getImagePipelineFactory() {
        return com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance();
    }
}
