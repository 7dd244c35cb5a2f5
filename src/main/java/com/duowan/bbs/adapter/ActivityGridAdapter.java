/*
 * Supplies a grid of forums: each cell is a one-line text view showing the forum's name, and cells
 * are reused through convertView.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.bbs.comm.ForumIndexVar;

import java.util.List;

/** Index's grid: one cell per forum, with its name. */
public class ActivityGridAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Every element must be a ForumIndexVar.Forum, or getView throws a ClassCastException.
     */
    private final List items;

    public ActivityGridAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of the built-in simple_list_item_1 layout is a TextView, so both the reused
        // view and the inflated one can be cast.
        TextView view = convertView != null ? (TextView) convertView
                : (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
        view.setText(((ForumIndexVar.Forum) items.get(position)).name);
        return view;
    }
}
