/*
 * Binds a user's reply groups to RecyclerView rows. Each UserReplyItem carries a messagelist. Its
 * first entry fills the row's main reply and time, and any further entries are inflated as
 * reply_item views into a nested container. A click hands the whole item to the
 * OnReplyClickListener given at construction.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.GetUserRepliesVar;
import com.duowan.bbs.util.AvatarUrl;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * Lists a user's replies between any headers and the footer. Type 0 rows go to the base adapter,
 * and every other row uses user_replies_item.
 */
public class UserRepliesAdapter extends BaseListAdapter<GetUserRepliesVar.UserReplyItem> {

    public interface OnReplyClickListener {
        public void onReplyClick(GetUserRepliesVar.UserReplyItem userReplyItem);
    }

    /**
     * May be null, and then clicks do nothing.
     */
    private OnReplyClickListener listener;

    public UserRepliesAdapter(Context context, OnReplyClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 0) {
            return new ReplyViewHolder(inflater.inflate(R.layout.user_replies_item, parent, false));
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != 0) {
            final GetUserRepliesVar.UserReplyItem item = getItem(position);
            final ReplyViewHolder replyHolder = (ReplyViewHolder) holder;
            replyHolder.itemView.setTag(position);
            // The item is captured per bind, so a recycled row always reports the item it
            // currently shows.
            replyHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onReplyClick(item);
                    }
                }
            });
            String url = AvatarUrl.build(item.authorid, "middle");
            replyHolder.avatar.setImageURI(Uri.parse(url));
            replyHolder.nickname.setText(item.author);

            ArrayList<GetUserRepliesVar.ReplyItem> messagelist = item.messagelist;
            // messagelist must hold at least one entry. Index 0 is the main reply, and an empty
            // list throws here.
            replyHolder.replyText.setText(context.getString(R.string.thread_reply_format, messagelist.get(0).message));
            replyHolder.time.setText(messagelist.get(0).time);
            if (messagelist.size() > 1) {
                replyHolder.replyContainer.setVisibility(View.VISIBLE);
                // Holders are recycled, so the nested replies from an earlier binding must be
                // cleared or they would pile up.
                replyHolder.replyContainer.removeAllViews();
                // Starts at 1 because entry 0 is already shown. With 3 messages, two views are
                // added, and only the one for i = 2 hides its divider.
                for (int i = 1; i < messagelist.size(); i++) {
                    View view = inflater.inflate(R.layout.reply_item, replyHolder.replyContainer, false);
                    ((TextView)view.findViewById(R.id.tv_reply)).setText(context.getString(R.string.thread_reply_format, messagelist.get(i).message));
                    ((TextView)view.findViewById(R.id.tv_time)).setText(messagelist.get(i).time);
                    view.findViewById(R.id.divider).setVisibility(i == messagelist.size() - 1 ? View.GONE : View.VISIBLE);
                    replyHolder.replyContainer.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            } else {
                replyHolder.replyContainer.setVisibility(View.GONE);
            }

            replyHolder.threadTitle.setText(context.getString(R.string.thread_format, item.subject));
            replyHolder.forumName.setText(context.getString(R.string.thread_forum_format, item.forumname));

            // Only the last data row gets the gap. With 1 header and 5 items the threshold is 1 +
            // 5 - 1 = 5, which is exactly the fifth item. Footer positions never reach here,
            // because they are type 0.
            if (position >= getHeaderCount() + getDataCount() - 1) {
                replyHolder.replyGapView.setVisibility(View.VISIBLE);
            } else {
                replyHolder.replyGapView.setVisibility(View.GONE);
            }
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    // 0: header or footer, 1: reply item
    @Override
    public int getItemViewType(int position) {
        if (isHeader(position) || isFooter(position)) {
           return 0;
        } else {
           return 1;
        }
    }

    /**
     * Looks up the user_replies_item views once per inflated row.
     */
    public static class ReplyViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView nickname, time, replyText, threadTitle, forumName;
        public LinearLayout replyContainer;
        public View replyGapView;

        public ReplyViewHolder(View root) {
            super(root);
            avatar = (SimpleDraweeView) root.findViewById(R.id.iv_avatar);
            nickname = (TextView) root.findViewById(R.id.tv_nickname);
            time = (TextView) root.findViewById(R.id.tv_time);
            replyText = (TextView) root.findViewById(R.id.tv_reply);
            threadTitle = (TextView) root.findViewById(R.id.tv_thread);
            forumName = (TextView) root.findViewById(R.id.tv_forum);
            replyContainer = (LinearLayout) root.findViewById(R.id.ll_reply_container);
            replyGapView = root.findViewById(R.id.reply_gap_view);
        }
    }

}
