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

    public interface OnItemClickListener {
        void onItemClick(int position, GetUserSubscribeListVar.SubscribeUser item);

        void onItemLongClick(int position, GetUserSubscribeListVar.SubscribeUser item);
    }

    private String type;
    private OnItemClickListener listener;

    public SubscribeUserAdapter(Context context, String type, OnItemClickListener listener) {
        super(context);
        this.type = type;
        this.listener = listener;
    }

    // 0: base row, 1: user
    @Override
    public int getItemViewType(int position) {
        return isHeader(position) || isFooter(position) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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
            // The position is the row's tag, rewritten on every bind, so one listener pair serves
            // every row.
            userHolder.itemView.setTag(position);
            userHolder.itemView.setOnClickListener(itemClickListener);
            userHolder.itemView.setOnLongClickListener(itemLongClickListener);
            userHolder.avatar.setImageURI(Uri.parse(AvatarUrl.build(item.uid, "middle")));
            userHolder.nickname.setText(item.username);
            userHolder.followed.setVisibility("following".equals(type) ? View.VISIBLE : View.GONE);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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
            return true;
        }
    };

    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView nickname;
        public View followed;

        public UserViewHolder(View root) {
            super(root);
            avatar = (SimpleDraweeView) root.findViewById(R.id.iv_avatar);
            nickname = (TextView) root.findViewById(R.id.tv_nickname);
            followed = root.findViewById(R.id.tv_followed);
        }
    }
}
