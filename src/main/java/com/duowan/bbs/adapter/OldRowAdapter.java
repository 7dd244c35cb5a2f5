package com.duowan.bbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/** The older lists' rows: one line of text for each item of the screen's list. */
public abstract class OldRowAdapter extends ArrayAdapter<Object> {

    public OldRowAdapter(Context context, List items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    abstract String label(Object item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, null, parent);
        row.setText(label(getItem(position)));
        return row;
    }
}
