/*
 * Builds search result rows on BaseListAdapter. Type 1 positions get a ThreadViewHolder filled
 * from a ForumThread, and other types go to the base class. setKeyword stores the keyword and
 * redraws every row, and highlight reads it at bind time to colour matches in the subject. Replies
 * and views go into a format string resource, and a tap starts ThreadActivity with the thread id.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.ThreadActivity;
import com.duowan.bbs.comm.ForumDisplayVar;

import java.util.Locale;

/**
 * The threads a search found: subject, with the searched keyword in colour, author, time, replies
 * and views. Tapping a row opens the thread. Type 0 rows belong to the base adapter.
 */
public class SearchResultAdapter extends BaseListAdapter<ForumDisplayVar.ForumThread> {

    /**
     * Null until setKeyword is called, so subjects show uncoloured at first.
     */
    private String keyword;

    public SearchResultAdapter(Context context) {
        super(context);
    }

    /** The keyword to colour in the subjects; null or empty colours nothing. */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        // Redraws every row, since any subject may contain the new keyword.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new ThreadViewHolder(inflater.inflate(R.layout.search_thread_item, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            final ForumDisplayVar.ForumThread thread = getItem(position);
            ThreadViewHolder threadHolder = (ThreadViewHolder) holder;
            threadHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThreadActivity.start(context, thread.tid);
                }
            });
            // The subject is coloured anew on each bind, so it reflects the keyword current at
            // that moment.
            threadHolder.subject.setText(highlight(thread.subject));
            threadHolder.author.setText(thread.author);
            threadHolder.time.setText(thread.dateline);
            // The resource's format receives replies first and views second.
            threadHolder.counts.setText(context.getString(R.string.search_thread_counts, thread.replies, thread.views));
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    /** The text with every occurrence of the keyword, in any case, in the keyword colour. */
    private CharSequence highlight(String text) {
        // A null subject comes back as null.
        if (text == null || TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        // Both strings are lowercased with the same locale, so matching ignores case. Offsets
        // found in the lowered copy are applied to the original text.
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerKeyword = keyword.toLowerCase(Locale.getDefault());
        // Read once per call and shared by every match in this subject.
        int color = context.getResources().getColor(R.color.search_keyword);
        // Each search resumes just after the previous match, so matches never overlap: keyword
        // "aa" colours 0–2 and 2–4 in "aaaa", but only 0–2 in "aaa".
        int start = lowerText.indexOf(lowerKeyword);
        while (start >= 0) {
            // Each match needs its own span object, because setting the same span again moves it
            // instead of adding a second one.
            spannable.setSpan(new ForegroundColorSpan(color), start, start + lowerKeyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lowerText.indexOf(lowerKeyword, start + lowerKeyword.length());
        }
        return spannable;
    }

    /**
     * Caches the four text views that a thread bind fills.
     */
    public static class ThreadViewHolder extends RecyclerView.ViewHolder {
        public TextView subject, author, time, counts;

        public ThreadViewHolder(View root) {
            super(root);
            subject = (TextView) root.findViewById(R.id.tv_subject);
            author = (TextView) root.findViewById(R.id.tv_author);
            time = (TextView) root.findViewById(R.id.tv_time);
            counts = (TextView) root.findViewById(R.id.tv_counts);
        }
    }
}
