package com.duowan.bbs.adapter;

import android.content.Context;

import com.duowan.bbs.model.PostItem;

import java.util.List;

/** A user's replies, each under its thread's subject; a tap opens the thread at the reply. */
public class ReplyAdapter extends ThreadAdapter {

    public ReplyAdapter(Context context, List replies) {
        super(context, replies);
    }

    @Override
    String label(Object item) {
        return "回复: " + ((PostItem) item).getSubject();
    }
}
