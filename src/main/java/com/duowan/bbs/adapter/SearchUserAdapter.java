/*
 * Renders user search results on BaseListAdapter. Type 1 rows get a UserViewHolder, and other
 * types are created and bound by the base class. Each bind sets the avatar from the uid at the
 * middle size, the name, and the follow button from is_subscribe. Both row taps and button taps
 * pass the bound position and item to the listener from the constructor.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.SearchUserListVar;
import com.duowan.bbs.util.AvatarUrl;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The users a search found: avatar, name and a follow button, which reads "followed" and does
 * nothing once the signed-in user follows the user. Taps go to the listener with the adapter
 * position. Type 0 rows belong to the base adapter.
 */
public class SearchUserAdapter extends BaseListAdapter<SearchUserListVar.SearchUserItem> {

    public interface OnUserClickListener {
        void onSubscribeClick(int position, SearchUserListVar.SearchUserItem item);

        void onUserClick(int position, SearchUserListVar.SearchUserItem item);
    }

    /**
     * Called with no null check, so a listener must be supplied at construction.
     */
    private OnUserClickListener listener;

    public SearchUserAdapter(Context context, OnUserClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new UserViewHolder(inflater.inflate(R.layout.search_user_item, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == 1) {
            final SearchUserListVar.SearchUserItem item = getItem(position);
            UserViewHolder userHolder = (UserViewHolder) holder;
            userHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUserClick(position, item);
                }
            });
            userHolder.avatar.setImageURI(Uri.parse(AvatarUrl.build(item.uid, "middle")));
            userHolder.username.setText(item.username);
            // A recycled holder keeps the last user's state, so both cases are set.
            if (item.is_subscribe == 1) {
                userHolder.subscribe.setText(R.string.square_attended);
                userHolder.subscribe.setEnabled(false);
                // Clearing the listener as well as disabling the button keeps a reused button from
                // calling the old item.
                userHolder.subscribe.setOnClickListener(null);
            } else {
                userHolder.subscribe.setText(R.string.follow);
                userHolder.subscribe.setEnabled(true);
                userHolder.subscribe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This adapter never changes is_subscribe, so the button keeps its state
                        // until the caller updates the item and the row is bound again.
                        listener.onSubscribeClick(position, item);
                    }
                });
            }
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    /**
     * Caches the avatar, name and follow button of each user row.
     */
    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView username;
        public Button subscribe;

        public UserViewHolder(View root) {
            super(root);
            avatar = (SimpleDraweeView) root.findViewById(R.id.iv_avatar);
            username = (TextView) root.findViewById(R.id.tv_username);
            subscribe = (Button) root.findViewById(R.id.btn_subscribe);
        }
    }
}
