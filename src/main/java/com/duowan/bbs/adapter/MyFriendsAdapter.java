/*
 * Fills the older one-line rows with each friend's username. The items must be Friend objects, or
 * the cast in label fails.
 */
package com.duowan.bbs.adapter;

import android.content.Context;

import com.duowan.bbs.model.Friend;

import java.util.List;

/** Friends by name. */
public class MyFriendsAdapter extends OldRowAdapter {

    public MyFriendsAdapter(Context context, List friends) {
        super(context, friends);
    }

    @Override
    String label(Object item) {
        return ((Friend) item).getUsername();
    }
}
