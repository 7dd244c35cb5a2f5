/*
 * Builds chat rows on top of BaseListAdapter. getItemViewType splits item rows into received (1)
 * and sent (2) by comparing spk_bbsuid with the current user, and each type inflates its own
 * layout. Type 0 header and footer loading rows go to the base class. Binding fills in the avatar,
 * the content and a time made from the seconds value send_time.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.GetChatVar;
import com.duowan.bbs.login.CurrentUserHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The messages of a private chat, oldest at the top: the other user's on the left, the signed-in
 * user's on the right, each with the sender's avatar and the time it was sent. Type 0 rows belong
 * to the base adapter.
 */
public class ChatAdapter extends BaseListAdapter<GetChatVar.ChatItem> {

    /**
     * Gives times such as "03-15 14:30", with no year, using the default locale.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    public ChatAdapter(Context context) {
        super(context);
    }

    // 0: base row, 1: received message, 2: sent message
    @Override
    public int getItemViewType(int position) {
        // This check must come before getItem, because loading rows have no item behind them.
        if (isHeader(position) || isFooter(position)) {
            return 0;
        }
        if (getItem(position).spk_bbsuid == CurrentUserHolder.getCurrentUser().getUserId()) {
            return 2;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new MessageViewHolder(inflater.inflate(R.layout.chat_item_received, parent, false));
        } else if (viewType == 2) {
            return new MessageViewHolder(inflater.inflate(R.layout.chat_item_sent, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view type is worked out the same way as when the holder was created, so the cast
        // below matches the holder.
        if (getItemViewType(position) == 0) {
            super.onBindViewHolder(holder, position);
            return;
        }
        GetChatVar.ChatItem item = getItem(position);
        MessageViewHolder messageHolder = (MessageViewHolder) holder;
        // The avatar is parsed as a URI string.
        messageHolder.avatar.setImageURI(Uri.parse(item.spk_avatar));
        messageHolder.content.setText(item.content);
        // send_time is in seconds. Multiplying by 1000L makes the product a long, because
        // 1500000000 * 1000 would overflow an int.
        messageHolder.time.setText(timeFormat.format(new Date(item.send_time * 1000L)));
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView content, time;

        public MessageViewHolder(View root) {
            super(root);
            avatar = (SimpleDraweeView) root.findViewById(R.id.iv_avatar);
            content = (TextView) root.findViewById(R.id.tv_content);
            time = (TextView) root.findViewById(R.id.tv_time);
        }
    }
}
