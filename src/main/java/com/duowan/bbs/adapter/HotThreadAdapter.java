/*
 * Lists hot threads in the built-in one-line row, putting each thread's subject in place of the
 * item's default text.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.duowan.bbs.comm.ForumDisplayVar;

import java.util.ArrayList;

/** The hot threads of HotThreadActivity, by subject; no list shows no rows. */
public class HotThreadAdapter extends ArrayAdapter<ForumDisplayVar.ForumTopHotThreadItem> {

    public HotThreadAdapter(Context context, ArrayList<ForumDisplayVar.ForumTopHotThreadItem> threads) {
        // A null list becomes a new empty list, so the adapter shows no rows instead of failing.
        super(context, android.R.layout.simple_list_item_1,
                threads != null ? threads : new ArrayList<ForumDisplayVar.ForumTopHotThreadItem>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // simple_list_item_1 is a single TextView, so the cast holds. The text the base sets is
        // then overwritten with the subject.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).subject);
        return view;
    }
}
