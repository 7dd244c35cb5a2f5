/*
 * FooterListAdapter decides which positions hold items and which one is the footer. This class
 * only builds the item row and fills it from one thread. The thread list and the click listener
 * are passed straight to the base class, which owns them.
 */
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
 * A forum's threads (subject, author, time, replies and views), and after them a footer row while
 * a page loads or a text is set. The list is the caller's own: it changes it and notifies.
 */
public class ThreadListAdapter extends FooterListAdapter<ForumDisplayVar.ForumThread> {

    public interface ThreadClickListener extends ItemClickListener {
    }

    static class ThreadHolder extends RecyclerView.ViewHolder {
        final TextView subject;
        final TextView author;
        final TextView dateline;
        final TextView counts;

        ThreadHolder(View view) {
            super(view);
            // The four text views are found once per inflated row.
            subject = (TextView) view.findViewById(R.id.attention_thread_subject);
            author = (TextView) view.findViewById(R.id.attention_thread_author);
            dateline = (TextView) view.findViewById(R.id.attention_thread_dateline);
            counts = (TextView) view.findViewById(R.id.attention_thread_counts);
        }
    }

    public ThreadListAdapter(Context context, ArrayList<ForumDisplayVar.ForumThread> threads,
                             ThreadClickListener listener) {
        // The base class receives the caller's list and listener unchanged.
        super(context, threads, listener);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row.
        return new ThreadHolder(inflater.inflate(R.layout.attention_thread_item, parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, ForumDisplayVar.ForumThread thread) {
        ThreadHolder item = (ThreadHolder) holder;
        item.subject.setText(thread.subject);
        item.author.setText(thread.author);
        item.dateline.setText(thread.dateline);
        // Replies and views fill the format string's arguments in that order; for example, 12
        // replies and 340 views become the first and second values of attention_thread_counts.
        item.counts.setText(context.getString(R.string.attention_thread_counts, thread.replies, thread.views));
    }
}
