/*
 * Shows a post's comments in the built-in two-line row, with the author on the first line and the
 * comment on the second.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.duowan.bbs.comm.ViewThreadVar;

import java.util.ArrayList;

/** The comments of a post on the older comment screen: author, then the comment. */
public class CommentListAdapter extends ArrayAdapter<ViewThreadVar.ForumComment> {

    public CommentListAdapter(Context context, ArrayList items) {
        // Giving text1 as the text field lets ArrayAdapter inflate and reuse rows and fill text1
        // with each item's toString().
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base call handles inflation and reuse; the text it writes into text1 is replaced on
        // the next line.
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).author);
        ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).comment);
        return row;
    }
}
