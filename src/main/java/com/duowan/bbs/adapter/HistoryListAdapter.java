/*
 * Shows history entries in the built-in two-line row. Each string is split on '|', the third field
 * fills the top line, and the second, read as epoch milliseconds, is formatted as the bottom line.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** The threads viewed ("tid|time|subject" each): the subject, then when it was viewed. */
public class HistoryListAdapter extends ArrayAdapter<String> {

    public HistoryListAdapter(Context context, ArrayList items) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // The limit of 3 keeps any '|' inside the subject: "12|1000|a|b" gives the subject "a|b".
        // Each entry needs all three fields.
        String[] item = getItem(position).split("\\|", 3);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item[2]);
        ((TextView) row.findViewById(android.R.id.text2)).setText(
                android.text.format.DateFormat.format("yyyy-MM-dd HH:mm", Long.parseLong(item[1])));
        return row;
    }
}
