/*
 * Rows are built by OldRowAdapter, which takes each row's text from label, here the post's
 * subject. getView then gives each row a tap listener that opens ThreadView with the post's thread
 * id as "tid" and its reply id as "pid".
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.activity.ThreadView;
import com.duowan.bbs.model.PostItem;

import java.util.List;

/** A user's threads by subject; a tap opens the thread (the older ThreadView). */
public class ThreadAdapter extends OldRowAdapter {

    public ThreadAdapter(Context context, List threads) {
        super(context, threads);
    }

    @Override
    String label(Object item) {
        return ((PostItem) item).getSubject();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // Held final for the listener, so a tap opens the post this row was last bound to, even
        // after the row view is reused.
        final PostItem item = (PostItem) getItem(position);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the adapter's own context.
                getContext().startActivity(new Intent(getContext(), ThreadView.class)
                        .putExtra("tid", item.getThreadId()).putExtra("pid", item.getReplyId()));
            }
        });
        return row;
    }
}
