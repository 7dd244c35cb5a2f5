/*
 * Stand-in for Fresco's ScalingUtils (see README): how an image is scaled into its view.
 */
package com.facebook.drawee.drawable;

public class ScalingUtils {

    public enum ScaleType {
        /** scaled, keeping its shape, to fit inside the view, and centred */
        FIT_CENTER
    }
}
