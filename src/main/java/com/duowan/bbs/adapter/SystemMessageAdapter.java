package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.comm.GetNoticeListVar;
import com.duowan.bbs.util.AvatarUrl;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The system notices, one row each with the avatar of the user it is from, its text and time. A
 * friend request has a button that adds its author as a friend; SystemMessageFragment reports the
 * result. Type 0 rows belong to the base adapter.
 */
public class SystemMessageAdapter extends BaseListAdapter<GetNoticeListVar.NoticeItem> {

    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

    public SystemMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new NoticeViewHolder(inflater.inflate(R.layout.system_message_item, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            super.onBindViewHolder(holder, position);
            return;
        }
        final GetNoticeListVar.NoticeItem item = getItem(position);
        NoticeViewHolder noticeHolder = (NoticeViewHolder) holder;
        noticeHolder.avatar.setImageURI(Uri.parse(AvatarUrl.build(item.authorid, "middle")));
        noticeHolder.content.setText(item.note);
        noticeHolder.time.setText(timeFormat.format(new Date(item.dateline * 1000L)));
        // A recycled holder keeps the last notice's button, so both cases are set.
        if ("friend".equals(item.type)) {
            noticeHolder.addFriend.setVisibility(View.VISIBLE);
            noticeHolder.addFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ForumApi.addFriend(item.authorid);
                }
            });
        } else {
            noticeHolder.addFriend.setVisibility(View.GONE);
        }
    }

    public static class NoticeViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView avatar;
        public TextView content, time;
        public Button addFriend;

        public NoticeViewHolder(View root) {
            super(root);
            avatar = (SimpleDraweeView) root.findViewById(R.id.iv_avatar);
            content = (TextView) root.findViewById(R.id.tv_content);
            time = (TextView) root.findViewById(R.id.tv_time);
            addFriend = (Button) root.findViewById(R.id.btn_add_friend);
        }
    }
}
