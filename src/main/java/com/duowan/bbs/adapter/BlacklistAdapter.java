package com.duowan.bbs.adapter;

import android.content.Context;

/** The blocked users' list: one row per user with avatar and name, as in the fans list. */
public class BlacklistAdapter extends SubscribeUserAdapter {

    public BlacklistAdapter(Context context) {
        super(context, "blacklist", null);
    }
}
