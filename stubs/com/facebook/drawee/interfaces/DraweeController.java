/*
 * Stand-in for Fresco's DraweeController (see README): loads an image and shows it in the hierarchy
 * of the view that it is set on, while that view is in a window.
 */
package com.facebook.drawee.interfaces;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

public interface DraweeController {

    /** The hierarchy that shows the image; the view sets its own. */
    void setHierarchy(GenericDraweeHierarchy hierarchy);

    /** The view came into a window: load the image, if not yet loaded, and show it. */
    void onAttach();

    /** The view left its window: an image still loading is no longer shown. */
    void onDetach();
}
