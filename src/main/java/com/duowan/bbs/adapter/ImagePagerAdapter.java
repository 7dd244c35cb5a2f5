/*
 * Backs a ViewPager with one zoomable image view per URL. instantiateItem creates the view, starts
 * loading the image through the shared ImageLoader, adds the view to the container and records it
 * in views. destroyItem undoes both steps, so views holds only the pages the pager keeps alive.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.widget.ImageViewTouch;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/** The pictures of the older viewer, one page each; views holds each page's view by position. */
public class ImagePagerAdapter extends PagerAdapter {

    /**
     * A position missing from this map means its page has been destroyed or not yet created.
     */
    public final SparseArray<View> views = new SparseArray<>();
    private final Context context;
    private final ArrayList<String> urls;

    public ImagePagerAdapter(Context context, ArrayList<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageViewTouch view = new ImageViewTouch(context);
        // The load is asynchronous; the page is added right away and fills in when the image
        // arrives.
        ImageLoader.getInstance().displayImage(urls.get(position), view);
        container.addView(view);
        views.put(position, view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        views.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison
        // suffices.
        return view == object;
    }
}
