/*
 * Labels each older-style conversation row as the talker's name, a colon and the last message.
 * Items must be PmDraftStore objects, or the cast in label fails.
 */
package com.duowan.bbs.adapter;

import android.content.Context;

import com.duowan.bbs.model.PmDraftStore;

import java.util.List;

/** The conversations: the talker and the last message. */
public class PmListAdapter extends OldRowAdapter {

    public PmListAdapter(Context context, List pms) {
        super(context, pms);
    }

    @Override
    String label(Object item) {
        PmDraftStore pm = (PmDraftStore) item;
        return pm.getTalkerName() + ": " + pm.getMessage();
    }
}
