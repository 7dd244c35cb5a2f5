package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.duowan.bbs.activity.ThreadActivity;
import com.duowan.bbs.comm.GetNoticeListVar;

/**
 * The posts that mention the signed-in user, in the rows of the system notices: the avatar of the
 * user who wrote it, the text and the time. Tapping one opens its thread at the post.
 */
public class AtMessageAdapter extends SystemMessageAdapter {

    public AtMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (getItemViewType(position) == 1) {
            final GetNoticeListVar.NoticeItem item = getItem(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThreadActivity.start(context, item.tid, item.pid);
                }
            });
        }
    }
}
