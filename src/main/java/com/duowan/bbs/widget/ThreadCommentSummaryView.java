/*
 * Rebuilds, on each bind, a vertical list of rows from a post's comment list. Each row is a
 * TouchableTextView whose text is built up in a SpannableStringBuilder, with a clickable span over
 * each user name that carries that user's id. One click listener per row tells a name tap (a span)
 * from a tap anywhere else on the row (the comment). A last "more" row is added when the post's
 * total count is larger than the list it carries. Taps go to the single OnSummaryClickListener,
 * which is read at tap time, so it may be set before or after bind.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.ViewThreadVar;

/**
 * The comments (点评) a post comes with, under the post: one line each, "author 回复 user: text",
 * with the thread author's names marked, and, when the post has more, a line to see them all.
 * Hidden when the post has none.
 */
public class ThreadCommentSummaryView extends LinearLayout {

    public interface OnSummaryClickListener {
        void onUserClick(int uid);

        void onCommentClick(ViewThreadVar.ForumComment comment);

        void onMoreClick();
    }

    private OnSummaryClickListener listener;

    public ThreadCommentSummaryView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ThreadCommentSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * This overloads View.setOnClickListener rather than overriding it, since the parameter type
     * differs; a listener set after bind still gets the taps of rows already built.
     */
    public void setOnClickListener(OnSummaryClickListener listener) {
        this.listener = listener;
    }

    public void bind(int threadAuthorId, ViewThreadVar.ForumPost post) {
        // Rows from the previous bind are dropped first, so a reused view never keeps another
        // post's comments.
        removeAllViews();
        // A null comments object, a null list and an empty list all hide the whole view.
        if (post.comments == null || post.comments.list == null || post.comments.list.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final ViewThreadVar.ForumComment comment : post.comments.list) {
            TouchableTextView line = (TouchableTextView) inflater.inflate(R.layout.thread_comment_summary_item,
                    this, false);
            // Built once per row and shared by that row's name spans and the row itself; it
            // captures the row's own comment for onCommentClick.
            TouchableTextView.OnTouchClickListener clickListener = new TouchableTextView.OnTouchClickListener() {
                @Override
                public void onTouchClick(Object spanOrView) {
                    if (listener == null) {
                        return;
                    }
                    // A TouchableSpan means a name was tapped, and its data is the uid that
                    // appendUserName boxed into it; anything else is the row.
                    if (spanOrView instanceof TouchableTextView.TouchableSpan) {
                        listener.onUserClick((Integer) ((TouchableTextView.TouchableSpan) spanOrView).getData());
                    } else {
                        listener.onCommentClick(comment);
                    }
                }
            };
            SpannableStringBuilder text = new SpannableStringBuilder();
            appendUserName(text, threadAuthorId, comment.authorid, comment.author, clickListener);
            // A replied_uid of 0 means the comment answers no one, so only the author's name is
            // shown.
            if (comment.replied_uid != 0) {
                text.append(getContext().getString(R.string.thread_reply));
                appendUserName(text, threadAuthorId, comment.replied_uid, comment.replied_username, clickListener);
            }
            text.append(": ");
            // Line breaks in the comment become spaces, so the comment's own breaks do not split
            // the row.
            text.append(comment.comment.replace("\n", " "));
            line.setText(text);
            line.setOnClickListener(clickListener);
            addView(line);
        }
        // For example, a count of 12 with 3 comments in the list adds the "more" row showing 12; a
        // count equal to the list size adds none.
        if (post.comments.count > post.comments.list.size()) {
            TextView more = (TextView) inflater.inflate(R.layout.thread_comment_summary_more, this, false);
            more.setText(getContext().getString(R.string.thread_comment_more, post.comments.count));
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMoreClick();
                    }
                }
            });
            addView(more);
        }
    }

    private void appendUserName(SpannableStringBuilder text, int threadAuthorId, int uid, String username,
                                TouchableTextView.OnTouchClickListener clickListener) {
        // The span covers exactly the characters of the name, from start to the new end of the
        // text.
        int start = text.length();
        text.append(username);
        text.setSpan(new TouchableTextView.TouchableSpan(uid, clickListener), start, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // For the thread author, a space, an icon drawn over one object replacement character and
        // another space follow the name. All three lie outside the name span.
        if (uid == threadAuthorId) {
            text.append(" ");
            start = text.length();
            text.append("\uFFFC");
            text.setSpan(new IconSpan(getContext(), R.drawable.author), start, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.append(" ");
        }
    }
}
