/*
 * Shows a user's collection items in a RecyclerView as rows with title, forum and author. View
 * type 0 is passed to BaseListAdapter for both creating and binding. Any other type is a
 * collection row that is inflated and filled here, and its taps are wired through bindItemClicks
 * with the row's position.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.GetUserCollectionsVar;

/**
 * The footer row and its binding, and the rows' taps and long presses, are handled by
 * BaseListAdapter (the footer under view type 0). This class adds only the collection rows.
 */
public class CollectionAdapter extends BaseListAdapter<GetUserCollectionsVar.CollectionItem> {
    public CollectionAdapter(Context context, CollectionItemListener listener) {
        super(context, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 must come from the base class so that the footer gets the holder it expects
        // when the base class binds it.
        return viewType == 0 ? super.onCreateViewHolder(parent, viewType) :
                new CollectionViewHolder(inflater.inflate(R.layout.user_collections_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            super.onBindViewHolder(holder, position);
        } else {
            GetUserCollectionsVar.CollectionItem item = getItem(position);

            CollectionViewHolder viewHolder = (CollectionViewHolder) holder;
            // This runs on every bind, so a recycled row has its click handling set again for its
            // new position before its text changes.
            bindItemClicks(viewHolder.itemView, position);
            viewHolder.titleView.setText(item.title);
            // The forum name goes into the thread_forum_format string resource as its argument
            // instead of being shown as it is.
            viewHolder.forumView.setText(context.getString(R.string.thread_forum_format, item.forumname));
            viewHolder.nicknameView.setText(item.author);
        }
    }

    // 0: footer, 1: collection item
    @Override
    public int getItemViewType(int position) {
        // isFooter belongs to the base class, and every position that is not the footer is a
        // collection row.
        return isFooter(position) ? 0 : 1;
    }

    public static class CollectionViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView forumView;
        public TextView nicknameView;

        public CollectionViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            forumView = (TextView) view.findViewById(R.id.tv_forum);
            nicknameView = (TextView) view.findViewById(R.id.tv_nickname);
        }
    }

    /**
     * Narrows the generic ItemListener to collection items, so the constructor takes a listener
     * typed for these rows.
     */
    public interface CollectionItemListener extends ItemListener<GetUserCollectionsVar.CollectionItem> {
    }
}
