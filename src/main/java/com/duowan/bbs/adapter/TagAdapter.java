package com.duowan.bbs.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** The older forum list's tags, one name a row. */
public class TagAdapter extends ArrayAdapter<Object> {

    public TagAdapter(Context context, List tags) {
        super(context, android.R.layout.simple_list_item_1, tags);
    }
}
