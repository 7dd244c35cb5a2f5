/*
 * Stand-in for Fresco's ControllerListener (see README): told on the main thread when a drawee
 * controller has set its final image, or when loading it failed.
 */
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;

public interface ControllerListener<INFO> {

    /**
     * The final image was loaded and set; animatable is null, as the stand-in pipeline decodes
     * still images only.
     */
    void onFinalImageSet(String id, INFO imageInfo, Animatable animatable);

    /** The final image could not be loaded or decoded. */
    void onFailure(String id, Throwable throwable);
}
