/*
 * Extends BaseListAdapter with one extra header row, the notice row. It raises getHeaderCount by
 * one and gives that last header position view type 2. Chats are type 1 with ChatViewHolder, and
 * the remaining header and footer positions fall to the base class for creation and binding. The
 * new-notice count lives in a field that setNewNotice updates before refreshing only that row.
 * Chat times come from send_time seconds through one shared formatter.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.ChatActivity;
import com.duowan.bbs.activity.SystemMessageActivity;
import com.duowan.bbs.comm.GetChatListVar;
import com.duowan.bbs.util.AvatarUrl;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The message list: a system notice row with the count of new notices as the last header row,
 * then one row per private chat. Tapping the notice row opens the notices, tapping a chat opens
 * it. Type 0 rows belong to the base adapter.
 */
public class MessageAdapter extends BaseListAdapter<GetChatListVar.ChatListItem> {

    /**
     * Read only at bind time, so changes must go through setNewNotice to reach the screen.
     */
    private int newNotice;

    /**
     * One instance serves every chat row. Its pattern gives month-day and hour:minute, e.g. "03-07
     * 14:05".
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    public MessageAdapter(Context context) {
        super(context);
    }

    /** Shows the count of new notices on the notice row; 0 hides the count. */
    public void setNewNotice(int newNotice) {
        this.newNotice = newNotice;
        // Only the notice row is refreshed. It is the last header: with one base header,
        // getHeaderCount() is 2 and the row sits at position 1.
        notifyItemChanged(getHeaderCount() - 1);
    }

    /** The base's header rows and the notice row after them. */
    @Override
    public int getHeaderCount() {
        // With no base headers this returns 1, putting the notice row at position 0.
        return super.getHeaderCount() + 1;
    }

    // 0: base row, 1: chat, 2: notice row
    @Override
    public int getItemViewType(int position) {
        // Tested before isHeader, so this position gets type 2 whatever the base reports for it.
        if (position == getHeaderCount() - 1) {
            return 2;
        } else if (isHeader(position) || isFooter(position)) {
            return 0;
        }
        // Every position that is neither the notice row nor a base header or footer is a chat.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            return new NoticeViewHolder(inflater.inflate(R.layout.message_notice_item, parent, false));
        } else if (viewType == 1) {
            return new ChatViewHolder(inflater.inflate(R.layout.message_item, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 2) {
            NoticeViewHolder noticeHolder = (NoticeViewHolder) holder;
            // The notice row opens the system notices; the listener is set again on each bind.
            noticeHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemMessageActivity.start(context);
                }
            });
            // Both branches set visibility, because a reused holder may still show an old count.
            if (newNotice > 0) {
                noticeHolder.count.setVisibility(View.VISIBLE);
                noticeHolder.count.setText(String.valueOf(newNotice));
            } else {
                noticeHolder.count.setVisibility(View.GONE);
            }
        } else if (viewType == 1) {
            final GetChatListVar.ChatListItem item = getItem(position);
            ChatViewHolder chatHolder = (ChatViewHolder) holder;
            chatHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chat screen receives the message id, both of the talker's ids and the
                    // talker's name captured at bind time.
                    ChatActivity.start(context, item.msgid, item.talker_yyuid, item.talker_bbsuid, item.talker_bbsusername);
                }
            });
            // The avatar is looked up by the talker's forum uid at the "middle" size.
            chatHolder.avatar.setImageURI(Uri.parse(AvatarUrl.build(item.talker_bbsuid, "middle")));
            chatHolder.nickname.setText(item.talker_bbsusername);
            chatHolder.content.setText(item.content);
            // send_time is in seconds. The 1000L makes the product a long, so a value such as
            // 1,700,000,000 seconds does not overflow int on its way to milliseconds.
            chatHolder.time.setText(timeFormat.format(new Date(item.send_time * 1000L)));
            // A recycled holder keeps the last chat's count, so both cases are set.
            if (item.newnum > 0) {
                chatHolder.unreadCount.setVisibility(View.VISIBLE);
                chatHolder.unreadCount.setText(String.valueOf(item.newnum));
            } else {
                chatHolder.unreadCount.setVisibility(View.GONE);
            }
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    /**
     * Holds only the count badge; the rest of the notice row is static layout.
     */
    public static class NoticeViewHolder extends RecyclerView.ViewHolder {
        public TextView count;

        public NoticeViewHolder(View root) {
            super(root);
            count = (TextView) root.findViewById(R.id.tv_notice_count);
        }
    }

    /**
     * Caches the five views that each chat bind fills.
     */
    public static class ChatViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView nickname, content, time, unreadCount;

        public ChatViewHolder(View root) {
            super(root);
            avatar = (SimpleDraweeView) root.findViewById(R.id.iv_avatar);
            nickname = (TextView) root.findViewById(R.id.tv_nickname);
            content = (TextView) root.findViewById(R.id.tv_content);
            time = (TextView) root.findViewById(R.id.tv_time);
            unreadCount = (TextView) root.findViewById(R.id.tv_unread_count);
        }
    }
}
