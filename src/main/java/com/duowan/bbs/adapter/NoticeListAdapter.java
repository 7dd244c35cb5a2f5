/*
 * Labels each older-style notice row as author, a colon and the note: author "a" with note "b"
 * reads "a: b". Items must be Notice objects.
 */
package com.duowan.bbs.adapter;

import android.content.Context;

import com.duowan.bbs.model.Notice;

import java.util.List;

/** The notices: who and what. */
public class NoticeListAdapter extends OldRowAdapter {

    public NoticeListAdapter(Context context, List notices) {
        super(context, notices);
    }

    @Override
    String label(Object item) {
        Notice notice = (Notice) item;
        return notice.getAuthor() + ": " + notice.getNote();
    }
}
