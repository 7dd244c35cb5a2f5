/*
 * Renders friends on BaseListAdapter. View type 1 rows get a FriendViewHolder holding avatar and
 * name, and every other type is created and bound by the base class. A tap hands the bound friend
 * to the listener given at construction.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.util.AvatarUrl;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The friend list of the friend picker: each friend's avatar and name; tapping one picks it. Type 0
 * rows belong to the base adapter.
 */
public class FriendListAdapter extends BaseListAdapter<GetFriendVar.FriendItem> {

    public interface OnFriendSelectListener {
        void onFriendSelected(GetFriendVar.FriendItem item);
    }

    /**
     * Called with no null check, so the constructor needs a non-null listener.
     */
    private OnFriendSelectListener listener;

    public FriendListAdapter(Context context, OnFriendSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only friend rows use this layout; any other type is left to the base class.
        if (viewType == 1) {
            return new FriendViewHolder(inflater.inflate(R.layout.friend_item, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            final GetFriendVar.FriendItem item = getItem(position);
            FriendViewHolder friendHolder = (FriendViewHolder) holder;
            // The avatar URL is built from the uid at the "small" size and loaded by the drawee
            // view.
            friendHolder.avatar.setImageURI(Uri.parse(AvatarUrl.build(item.uid, "small")));
            friendHolder.username.setText(item.username);
            // Replaced on every bind, so a recycled holder reports the friend it shows now, not
            // the one it was created for.
            friendHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFriendSelected(item);
                }
            });
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    /**
     * Looks up the avatar and name views once, when the row is inflated, so binds skip the search.
     */
    public static class FriendViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView username;

        public FriendViewHolder(View root) {
            super(root);
            avatar = (SimpleDraweeView) root.findViewById(R.id.iv_avatar);
            username = (TextView) root.findViewById(R.id.tv_username);
        }
    }
}
