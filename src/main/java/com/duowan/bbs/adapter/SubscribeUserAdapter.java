/*
 * Only rows of view type 1 are built and bound here; the base adapter's rows of any other type are
 * passed back to it unchanged. The type string is fixed at construction and decides for the whole
 * list whether the followed mark shows. Taps and long presses are wired through the base adapter's
 * bindItemClicks on each bind.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.GetUserSubscribeListVar;
import com.duowan.bbs.util.AvatarUrl;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A user's fans ("follower") or followed users ("following"): one row per user with avatar and
 * name; rows of a "following" list carry the followed mark. Taps and long presses report the
 * adapter position and the user. Type 0 rows belong to the base adapter.
 */
public class SubscribeUserAdapter extends BaseListAdapter<GetUserSubscribeListVar.SubscribeUser> {

    public interface OnItemClickListener extends ItemListener<GetUserSubscribeListVar.SubscribeUser> {
    }

    /**
     * Only "following" shows the mark; any other value, null included, hides it, since the check
     * calls equals on the literal.
     */
    private String type;

    public SubscribeUserAdapter(Context context, String type, OnItemClickListener listener) {
        super(context, listener);
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 is this adapter's user row; anything else is left for the base class to
        // create.
        if (viewType == 1) {
            return new UserViewHolder(inflater.inflate(R.layout.subscribe_user_item, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            GetUserSubscribeListVar.SubscribeUser item = getItem(position);
            UserViewHolder userHolder = (UserViewHolder) holder;
            // Wired on every bind with the position of that bind, because a holder is reused for
            // other users as the list scrolls.
            bindItemClicks(userHolder.itemView, position);
            // The avatar address is built from the user's uid at size "middle" and parsed to a Uri
            // for the drawee view.
            userHolder.avatar.setImageURI(Uri.parse(AvatarUrl.build(item.uid, "middle")));
            userHolder.nickname.setText(item.username);
            // Set both ways on each bind, so a reused row never keeps the mark of the list it was
            // bound for before.
            userHolder.followed.setVisibility("following".equals(type) ? View.VISIBLE : View.GONE);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView nickname;
        public View followed;

        /**
         * The three views are found once per inflated row and reused on every bind.
         */
        public UserViewHolder(View root) {
            super(root);
            avatar = (SimpleDraweeView) root.findViewById(R.id.iv_avatar);
            nickname = (TextView) root.findViewById(R.id.tv_nickname);
            followed = root.findViewById(R.id.tv_followed);
        }
    }
}
