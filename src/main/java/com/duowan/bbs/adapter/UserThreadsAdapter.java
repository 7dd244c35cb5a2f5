/*
 * Renders a user's threads in five row layouts. getItemViewType picks the layout from the
 * attachment flags and the image count, onCreateViewHolder inflates it, and ThreadViewHolder looks
 * up only the image views that layout has. onBindViewHolder fills the shared fields, then the
 * images for that type, and gets the title from buildTitle, which puts icon spans before the
 * subject. Header and footer rows, type 0, go to BaseListAdapter.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.GetUserThreadsVar;
import com.duowan.bbs.util.AvatarUrl;
import com.duowan.bbs.widget.IconSpan;
import com.facebook.drawee.view.SimpleDraweeView;

public class UserThreadsAdapter extends BaseListAdapter<GetUserThreadsVar.ThreadItem> {

    public interface OnThreadClickListener {
        public void onThreadClick(GetUserThreadsVar.ThreadItem threadItem);
    }

    /**
     * May be null, and then clicks do nothing.
     */
    private OnThreadClickListener listener;

    public UserThreadsAdapter(Context context, OnThreadClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any type outside 0–4, but getItemViewType only returns those five.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
        case 0:
            holder = super.onCreateViewHolder(parent, viewType);
            break;
        case 1:
            // The type is passed so the holder knows which image views the layout has.
            holder = new ThreadViewHolder(inflater.inflate(R.layout.post_text, parent, false), viewType);
            break;
        case 2:
            holder = new ThreadViewHolder(inflater.inflate(R.layout.post_image, parent, false), viewType);
            break;
        case 3:
            holder = new ThreadViewHolder(inflater.inflate(R.layout.post_multi_images, parent, false), viewType);
            break;
        case 4:
            holder = new ThreadViewHolder(inflater.inflate(R.layout.post_video, parent, false), viewType);
            break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != 0) {
            final GetUserThreadsVar.ThreadItem item = getItem(position);
            final ThreadViewHolder threadHolder = (ThreadViewHolder) holder;
            threadHolder.itemView.setTag(position);
            // The item is captured per bind, so a recycled row reports the thread it currently
            // shows.
            threadHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onThreadClick(item);
                    }
                }
            });
            String url = AvatarUrl.build(item.authorid, "middle");
            threadHolder.icon.setImageURI(Uri.parse(url));
            threadHolder.nickname.setText(item.author);
            threadHolder.time.setText(item.dateline);

            // Looks up a drawable named after the group id, for example group3 for groupid 3.
            // getIdentifier returns 0 when no such drawable exists, and the icon is then hidden.
            int iconId = context.getResources().getIdentifier(String.format("group%d", item.groupid), "drawable", context.getPackageName());
            if (iconId > 0) {
                threadHolder.groupIcon.setImageResource(iconId);
                threadHolder.groupIcon.setVisibility(View.VISIBLE);
            } else {
                threadHolder.groupIcon.setVisibility(View.GONE);
            }

            // Shown only when vcat_id is exactly 1.
            threadHolder.ruanmeiIcon.setVisibility(item.vcat_id == 1 ? View.VISIBLE : View.GONE);
            threadHolder.likes.setText(context.getString(R.string.thread_likes, item.recommend_add));
            threadHolder.comments.setText(context.getString(R.string.thread_replies, item.replies));
            threadHolder.title.setText(buildTitle(item));

            if (TextUtils.isEmpty(item.summary)) {
                threadHolder.summary.setVisibility(View.GONE);
            } else {
                threadHolder.summary.setVisibility(View.VISIBLE);
                threadHolder.summary.setText(item.summary);
            }

            if (TextUtils.isEmpty(item.forumname)) {
                threadHolder.forumName.setVisibility(View.GONE);
            } else {
                threadHolder.forumName.setVisibility(View.VISIBLE);
                threadHolder.forumName.setText(context.getString(R.string.thread_forum_format, item.forumname));
            }

            // Only the last data row shows the bottom gap, using the same threshold as the replies
            // adapter: with 1 header and 5 items, position 5.
            if (position >= getHeaderCount() + getDataCount() - 1) {
                threadHolder.postBottomGapView.setVisibility(View.VISIBLE);
            } else {
                threadHolder.postBottomGapView.setVisibility(View.GONE);
            }

            // The holder's own type matches getItemViewType(position) for this row, so the image
            // views it looked up are the ones used here.
            switch (threadHolder.getItemViewType()) {
            case 2:
                // Type 2 is chosen only when imagelist has exactly one entry, so index 0 exists,
                // though the entry may be null.
                String imageUrl = item.imagelist.get(0);
                threadHolder.image.setImageURI(imageUrl == null ? null : Uri.parse(imageUrl));
                break;
            case 3:
                // Case labels share one switch scope, so imageUrl, declared in case 2, is reused
                // here and must be reassigned before use.
                imageUrl = null;
                if (item.imagelist != null && item.imagelist.size() > 0) {
                    imageUrl = item.imagelist.get(0);
                }
                threadHolder.image.setImageURI(imageUrl == null ? null : Uri.parse(imageUrl));

                if (item.imagelist != null && item.imagelist.size() > 0) {
                    if (item.imagelist.size() > 1) {
                        threadHolder.image2.setVisibility(View.VISIBLE);
                        imageUrl = item.imagelist.get(1);
                        threadHolder.image2.setImageURI(imageUrl == null ? null : Uri.parse(imageUrl));
                    } else {
                        // INVISIBLE keeps the slot's space, so the other thumbnails keep their
                        // positions in the row.
                        threadHolder.image2.setVisibility(View.INVISIBLE);
                    }
                    if (item.imagelist.size() > 2) {
                        threadHolder.image3Container.setVisibility(View.VISIBLE);
                        threadHolder.image3.setImageURI(item.imagelist.get(2) == null ? null : Uri.parse(item.imagelist.get(2)));
                        // Uses item.imagecount rather than imagelist.size(). For example,
                        // imagecount 7 shows the more-images text with 7 over the third thumbnail.
                        if (item.imagecount > 3) {
                            threadHolder.imageMaskText.setVisibility(View.VISIBLE);
                            threadHolder.imageMaskText.setText(threadHolder.imageMaskText.getResources().getString(R.string.post_more_images, item.imagecount));
                        } else {
                            threadHolder.imageMaskText.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        threadHolder.image3Container.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case 4:
                // Video rows show a fixed drawable instead of a thumbnail.
                threadHolder.image.setImageResource(R.drawable.video);
                break;
            }
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    // 0: header or footer, 1: text, 2: single image, 3: multiple images, 4: video
    @Override
    public int getItemViewType(int position) {
        // Rows with neither flag set stay plain text.
        int viewType = 1;
        if (isHeader(position) || isFooter(position)) {
            viewType = 0;
        } else {
            GetUserThreadsVar.ThreadItem item = getItem(position);
            // attachment bit 8: video, bit 2: image
            if ((item.attachment & 8) != 0) {
                // The video bit wins when both are set. For example, attachment 10 (8 | 2) gives
                // type 4.
                viewType = 4;
            } else if ((item.attachment & 2) != 0) {
                // An image flag with a null or empty list falls back to text. One image gives type
                // 2, and two or more give type 3.
                viewType = 1;
                if (item.imagelist != null && item.imagelist.size() > 0) {
                    if (item.imagelist.size() > 1) {
                        viewType = 3;
                    } else {
                        viewType = 2;
                    }
                }
            }
        }
        return viewType;
    }

    /**
     * For each set threadicon bit, checked in the order 1, 2, 4, 8, this appends a one-space
     * placeholder covered by an IconSpan plus two spacing blanks, then the subject. For example,
     * threadicon 5 puts ico_zding over [0,1) and ico_jiang over [3,4), and the subject starts at
     * 6.
     */
    private Spannable buildTitle(GetUserThreadsVar.ThreadItem item) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int icon = item.threadicon;
        if ((icon & 1) != 0) {
            int spanStart = builder.length();
            builder.append(" ");
            int spanEnd = builder.length();
            // EXCLUSIVE_EXCLUSIVE keeps the blanks appended next to the placeholder from being
            // drawn into the icon span.
            builder.setSpan(new IconSpan(context, R.drawable.ico_zding), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("  ");
        }
        if ((icon & 2) != 0) {
            int spanStart = builder.length();
            builder.append(" ");
            int spanEnd = builder.length();
            builder.setSpan(new IconSpan(context, R.drawable.ico_hot), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("  ");
        }
        if ((icon & 4) != 0) {
            int spanStart = builder.length();
            builder.append(" ");
            int spanEnd = builder.length();
            builder.setSpan(new IconSpan(context, R.drawable.ico_jiang), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("  ");
        }
        if ((icon & 8) != 0) {
            int spanStart = builder.length();
            builder.append(" ");
            int spanEnd = builder.length();
            builder.setSpan(new IconSpan(context, R.drawable.ico_jing), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("  ");
        }
        builder.append(item.subject);
        return builder;
    }

    /**
     * Image fields stay null for layouts that lack them. Binding touches them only for the types
     * that found them.
     */
    public static class ThreadViewHolder extends RecyclerView.ViewHolder {
        public View postGapView, postBottomGapView, image3Container;
        public SimpleDraweeView icon, image, image2, image3;
        public TextView nickname, likes, comments, time, title, summary, forumName, imageMaskText;
        public ImageView groupIcon, ruanmeiIcon;

        public ThreadViewHolder(View root, int viewType) {
            super(root);
            postGapView = root.findViewById(R.id.post_gap_view);
            postBottomGapView = root.findViewById(R.id.post_bottom_gap_view);
            icon = (SimpleDraweeView) root.findViewById(R.id.post_icon);
            nickname = (TextView) root.findViewById(R.id.post_nickname);
            groupIcon = (ImageView) root.findViewById(R.id.post_group);
            ruanmeiIcon = (ImageView) root.findViewById(R.id.post_ruanmei);
            likes = (TextView) root.findViewById(R.id.post_likes);
            comments = (TextView) root.findViewById(R.id.post_comments);
            time = (TextView) root.findViewById(R.id.post_time);
            title = (TextView) root.findViewById(R.id.post_title);
            summary = (TextView) root.findViewById(R.id.post_summary);
            forumName = (TextView) root.findViewById(R.id.tv_forum);
            // Types 2, 3 and 4 share a main image view, and only type 3 has the second and third
            // images and the count mask.
            switch (viewType) {
            case 2:
            case 4:
            case 3:
                image = (SimpleDraweeView) root.findViewById(R.id.post_image);
                break;
            }
            switch (viewType) {
            case 3:
                image2 = (SimpleDraweeView) root.findViewById(R.id.post_image_2);
                image3Container = root.findViewById(R.id.post_image_3_container);
                image3 = (SimpleDraweeView) root.findViewById(R.id.post_image_3);
                imageMaskText = (TextView) root.findViewById(R.id.post_image_mask_text);
                break;
            }
        }
    }

}
