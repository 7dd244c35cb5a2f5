package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.ForumDisplayVar;

import java.util.ArrayList;

/**
 * A forum's hot threads of the last 24 hours (subject), and after them a footer row while they
 * load or a text is set. The list is the caller's own: it changes it and notifies.
 */
public class HotThreadListAdapter extends FooterListAdapter<ForumDisplayVar.ForumTopHotThreadItem> {

    public interface HotThreadClickListener extends ItemClickListener {
    }

    static class HotThreadHolder extends RecyclerView.ViewHolder {
        final TextView subject;

        HotThreadHolder(View view) {
            super(view);
            subject = (TextView) view.findViewById(R.id.attention_hot_thread_subject);
        }
    }

    public HotThreadListAdapter(Context context, ArrayList<ForumDisplayVar.ForumTopHotThreadItem> threads,
                                HotThreadClickListener listener) {
        super(context, threads, listener);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        return new HotThreadHolder(inflater.inflate(R.layout.attention_hot_thread_item, parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, ForumDisplayVar.ForumTopHotThreadItem thread) {
        HotThreadHolder item = (HotThreadHolder) holder;
        item.subject.setText(thread.subject);
    }
}
