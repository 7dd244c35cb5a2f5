/*
 * Shows a list of groups in a RecyclerView, one row per group. Each bind takes the group at the
 * adapter position, puts its name in the row's text view and hands its items and the click
 * listener to the row's horizontal grid. The row count is read from the list's size each time it
 * is asked for.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.widget.SquareHorizontalGridView;

import java.util.ArrayList;

/** The square's forum groups: each group's name over a row of its forums. */
public class SquareAdapter extends RecyclerView.Adapter<SquareAdapter.GroupHolder> {

    /**
     * Bound as is: name becomes the heading and items are passed whole to the row's grid.
     */
    public static class Group {
        public String name;
        public ArrayList<SquareHorizontalGridView.Item> items;
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final SquareHorizontalGridView forums;

        /**
         * Both views are looked up once, when the row is inflated, so binding does not search the
         * view tree again.
         */
        GroupHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.square_group_name);
            forums = (SquareHorizontalGridView) view.findViewById(R.id.square_group_forums);
        }
    }

    private final LayoutInflater inflater;
    private final ArrayList<Group> groups;
    private final SquareHorizontalGridView.OnItemClickListener listener;

    public SquareAdapter(Context context, ArrayList<Group> groups, SquareHorizontalGridView.OnItemClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        // The caller's list is kept, not copied, so the adapter sees what the caller changes, but
        // rows update only after the caller notifies.
        this.groups = groups;
        this.listener = listener;
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the layout's params are applied.
        return new GroupHolder(inflater.inflate(R.layout.square_group, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        Group group = groups.get(position);
        holder.name.setText(group.name);
        // Every group's grid gets the same listener, given at construction.
        holder.forums.setItems(group.items, listener);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }
}
