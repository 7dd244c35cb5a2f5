/*
 * Stand-in for Fresco's GenericDraweeHierarchyBuilder (see README): builds the hierarchy that a
 * drawee view is given. The stand-in draws no placeholder or failure images, so it needs nothing
 * from the resources; it keeps the scale type of the actual image and the progress bar image, which
 * a ZoomableDraweeView shows while its image loads.
 */
package com.facebook.drawee.generic;

import android.content.res.Resources;

import com.facebook.drawee.drawable.ScalingUtils;

public class GenericDraweeHierarchyBuilder {

    private ScalingUtils.ScaleType actualImageScaleType;

    public GenericDraweeHierarchyBuilder(Resources resources) {
    }

    public GenericDraweeHierarchyBuilder setActualImageScaleType(ScalingUtils.ScaleType actualImageScaleType) {
        this.actualImageScaleType = actualImageScaleType;
        return this;
    }

    private android.graphics.drawable.Drawable progressBarImage;

    /** Shown while the image loads, e.g. a ProgressBarDrawable. */
    public GenericDraweeHierarchyBuilder setProgressBarImage(android.graphics.drawable.Drawable progressBarImage) {
        this.progressBarImage = progressBarImage;
        return this;
    }

    /** A hierarchy for the view that it is set on (setHierarchy), which scales its image so. */
    public GenericDraweeHierarchy build() {
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchy(actualImageScaleType);
        hierarchy.setProgressBarImage(progressBarImage);
        return hierarchy;
    }
}
