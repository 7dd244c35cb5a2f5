package com.duowan.bbs.adapter;

import android.content.Context;

/**
 * The blocked users' list. The app loads no blacklist yet (BlacklistFragment requests nothing),
 * so the adapter has no rows of its own: every row is the base adapter's.
 */
public class BlacklistAdapter extends BaseListAdapter<Object> {

    public BlacklistAdapter(Context context) {
        super(context);
    }
}
