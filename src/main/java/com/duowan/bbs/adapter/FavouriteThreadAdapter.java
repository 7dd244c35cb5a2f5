/*
 * Labels each favourite-thread row for OldRowAdapter with the thread's subject; every item must be
 * a PostItem.
 */
package com.duowan.bbs.adapter;

import android.content.Context;

import com.duowan.bbs.model.PostItem;

import java.util.List;

/** Favourite threads by subject. */
public class FavouriteThreadAdapter extends OldRowAdapter {

    public FavouriteThreadAdapter(Context context, List threads) {
        super(context, threads);
    }

    @Override
    String label(Object item) {
        return ((PostItem) item).getSubject();
    }
}
