/*
 * Stand-in for Fresco's GenericDraweeHierarchy (see README): the drawables a SimpleDraweeView shows.
 * Here it belongs to its view and sets the actual image on it directly.
 */
package com.facebook.drawee.generic;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class GenericDraweeHierarchy {

    private final ImageView view;

    public GenericDraweeHierarchy(ImageView view) {
        this.view = view;
    }

    private com.facebook.drawee.drawable.ScalingUtils.ScaleType actualImageScaleType;

    /**
     * The hierarchy a GenericDraweeHierarchyBuilder builds, before it belongs to a view: the view
     * it is set on (setHierarchy) scales its image by it, and shows the image itself.
     */
    GenericDraweeHierarchy(com.facebook.drawee.drawable.ScalingUtils.ScaleType actualImageScaleType) {
        this.view = null;
        this.actualImageScaleType = actualImageScaleType;
    }

    /** The scale type of the actual image; null for the view's own. */
    public com.facebook.drawee.drawable.ScalingUtils.ScaleType getActualImageScaleType() {
        return actualImageScaleType;
    }

    private Drawable progressBarImage;

    /** The drawable shown while the image loads; null for none. */
    public void setProgressBarImage(Drawable progressBarImage) {
        this.progressBarImage = progressBarImage;
    }

    public Drawable getProgressBarImage() {
        return progressBarImage;
    }

    /**
     * The image could not be loaded: the view shows nothing, as the stand-in has no failure
     * image.
     */
    public void setFailure(Throwable throwable) {
        view.setImageDrawable(null);
    }

    /**
     * Shows the drawable as the actual image. The stand-in draws no progress bar and no fade, so
     * progress and immediate change nothing.
     */
    public void setImage(Drawable drawable, float progress, boolean immediate) {
        view.setImageDrawable(drawable);
    }
}
