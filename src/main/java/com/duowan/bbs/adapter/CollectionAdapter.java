package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.GetUserCollectionsVar;

/**
 * The footer row and its binding are handled by BaseListAdapter under view type 0. This class adds
 * only the collection rows.
 */
public class CollectionAdapter extends BaseListAdapter<GetUserCollectionsVar.CollectionItem> {
    private CollectionItemListener listener;

    public CollectionAdapter(Context context, CollectionItemListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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
            // The row's position is stored as its tag so one shared listener pair can serve every
            // row. The tag is rewritten on every bind, so it stays correct when views are
            // recycled.
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(itemClickListener);
            viewHolder.itemView.setOnLongClickListener(itemLongClickListener);
            viewHolder.titleView.setText(item.title);
            viewHolder.forumView.setText(context.getString(R.string.thread_forum_format, item.forumname));
            viewHolder.nicknameView.setText(item.author);
        }
    }

    // 0: footer, 1: collection item
    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? 0 : 1;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Relies on the Integer tag set in onBindViewHolder. A view bound without it would
            // fail this unboxing.
            int pos = (int) v.getTag();
            if (listener != null) {
                listener.onItemClick(pos, getItem(pos));
            }
        }
    };

    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int pos = (int) v.getTag();
            if (listener != null) {
                listener.onItemLongClick(pos, getItem(pos));
            }
            // Returning true consumes the long press, so no click fires after it.
            return true;
        }
    };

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

    public interface CollectionItemListener {
        public void onItemClick(int pos, GetUserCollectionsVar.CollectionItem collection);

        public void onItemLongClick(int pos, GetUserCollectionsVar.CollectionItem collection);
    }
}
