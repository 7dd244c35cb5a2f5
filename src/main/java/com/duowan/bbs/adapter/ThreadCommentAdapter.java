/*
 * Drives the comment page of one forum post. Position 0 is the post itself, shown as a header with
 * avatar, badges, BBCode content and action buttons. Positions 1 to N are its comments, and the
 * last position is a status footer with an optional progress bar. The post, its thread and the
 * comment list are held by reference, so changes from addLike or from the caller appear only after
 * a notify call rebinds the rows. User actions leave through the ReplyListener, activity starts
 * and ForumApi calls, and are logged as analytics events tagged with the post's tid and pid.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.ComposeThreadActivity;
import com.duowan.bbs.activity.OptionsPopupMenu;
import com.duowan.bbs.activity.ReportPopupMenu;
import com.duowan.bbs.activity.ThreadActionMenu;
import com.duowan.bbs.activity.UserCenterActivity;
import com.duowan.bbs.activity.WebActivity;
import com.duowan.bbs.comm.ViewThreadVar;
import com.duowan.bbs.util.ClipboardUtil;
import com.duowan.bbs.util.ImageUtil;
import com.duowan.bbs.util.bbcode.BBCodeAttachments;
import com.duowan.bbs.widget.TouchableTextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row layout for N comments is: 0 header, 1..N comments, N+1 footer, so comment i sits at position
 * i+1. getItemCount, getItemViewType, getItemId and binding all rely on this offset.
 */
public class ThreadCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final LayoutInflater inflater;
    private final ViewThreadVar.ForumThread thread;
    private final ViewThreadVar.ForumPost post;
    /**
     * The same list the caller passed in is read on every bind, and counts and positions come from
     * its current size. A caller that changes it must notify the adapter.
     */
    private final ArrayList<ViewThreadVar.ForumComment> comments;
    private final int contentWidth;
    private final int imageScaleSize;

    /**
     * Footer state is stored by setFooter and applied when the footer row binds.
     */
    private View.OnClickListener footerClickListener;

    /**
     * Until setFooter is called, the footer shows a progress bar and no text.
     */
    private boolean footerProgressVisible = true;
    private String footerText;

    private ReplyListener replyListener;

    public ThreadCommentAdapter(Context context, ViewThreadVar.ForumThread thread,
                                ViewThreadVar.ForumPost post, ArrayList<ViewThreadVar.ForumComment> comments,
                                ReplyListener replyListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.thread = thread;
        this.post = post;
        this.comments = comments;

        // Screen width in pixels minus what dip2px returns for 78. For example, a 1080 px screen
        // where that returns 234 gives 846 px, which is the width handed to the content view.
        this.contentWidth = context.getResources().getDisplayMetrics().widthPixels -
                com.duowan.bbs.util.DensityUtil.dip2px(context, 78.0F);
        this.imageScaleSize = context.getResources().getDimensionPixelSize(R.dimen.thread_content_image_scale_size);

        this.replyListener = replyListener;
    }

    /**
     * Records a like locally. For the opening post (first == 1) the mark and count go on the
     * thread, otherwise on the post, which matches the two branches the header uses for the like
     * button. Rebinding position 0 then shows the button selected with the new count, e.g. support
     * 4 becomes 5.
     */
    public void addLike() {
        if (post.first == 1) {
            this.thread.is_recommend = 1;
            this.thread.recommend_add++;
        } else {
            post.is_recommend = 1;
            post.support++;
        }

        notifyItemChanged(0);
    }

    public void setFooter(boolean progressVisible, String text, View.OnClickListener clickListener) {
        footerProgressVisible = progressVisible;
        footerText = text;
        footerClickListener = clickListener;
        // The footer is always at comments.size() + 1; with 3 comments it is position 4.
        notifyItemChanged(comments.size() + 1);
    }

    // 1: post header, 2: comment, 3: footer
    @Override
    public int getItemViewType(int position) {
        // Any position past the last comment is the footer. With 3 comments, 0 is the header, 1 to
        // 3 are comments and 4 is the footer.
        return (position >= comments.size() + 1 ? 3 :
                (position == 0 ? 1 : 2));
    }

    @Override
    public long getItemId(int position) {
        // Fixed negative ids keep the header (-2) and footer (-1) apart from the ids carried by
        // the comment objects.
        return (position >= comments.size() + 1 ? -1 :
                (position == 0 ? -2L : comments.get(position - 1).id));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 1:
                viewHolder = new HeaderViewHolder(inflater.inflate(R.layout.thread_comment_header, parent, false));
                break;
            case 2:
                viewHolder = new CommentViewHolder(inflater.inflate(R.layout.thread_comment_item, parent, false));
                break;
            case 3:
                viewHolder = new FooterViewHolder(inflater.inflate(R.layout.thread_comment_footer, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The switch uses the holder's own view type, so each case can safely cast to the holder
        // class created for that type.
        switch (holder.getItemViewType()) {
            case 1: {
                final HeaderViewHolder header = (HeaderViewHolder) holder;

                String avatarUrl = com.duowan.bbs.util.AvatarUrl.build(post.authorid, "middle");
                header.iconView.setImageURI(Uri.parse(avatarUrl));

                header.nicknameView.setText(post.author);

                View.OnClickListener showUserCenter = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping your own avatar or name does nothing. Any other author's user
                        // center opens and an event with tid and pid is logged.
                        if (post.authorid != com.duowan.bbs.login.CurrentUserHolder.getCurrentUser().getUserId()) {
                            UserCenterActivity.start(context, post.authorid);
                            MobclickAgent.onEvent(context, "帖子评论页_头像或昵称", new HashMap<String, String>() {{
                                put("tid", String.valueOf(post.tid));
                                put("pid", String.valueOf(post.pid));
                            }});
                        }
                    }
                };
                header.iconView.setOnClickListener(showUserCenter);
                header.nicknameView.setOnClickListener(showUserCenter);

                // The badge marks a post written by the thread's author.
                header.authorBadgeView.setVisibility(post.authorid == thread.authorid ?
                        View.VISIBLE : View.GONE);

                // Looks up a drawable named "group" plus the group id, e.g. groupid 3 gives
                // group3. getIdentifier returns 0 when no such drawable exists, so the icon is
                // then hidden.
                int resId = context.getResources().getIdentifier(String.format("group%d", post.groupid),
                        "drawable", context.getPackageName());
                if (resId > 0) {
                    header.groupIconView.setImageResource(resId);
                    header.groupIconView.setVisibility(View.VISIBLE);
                } else {
                    header.groupIconView.setVisibility(View.GONE);
                }

                header.ruanmeiView.setVisibility(post.vcat_id == 1 ? View.VISIBLE : View.GONE);

                // dbdateline is in seconds. Multiplying by 1000L gives milliseconds in long
                // arithmetic, because an int product such as 1,500,000,000 × 1000 would overflow.
                header.timeView.setText(post.number + " " + com.duowan.bbs.util.DateUtil.formatTime(post.dbdateline * 1000L));

                // The user's font scale multiplies the text size, line spacing and paragraph
                // margin. The last two are cut to whole pixels, e.g. 10 px × 1.15 gives 11.
                float textSizeScale = com.duowan.bbs.SettingsPrefs.getFontScale();
                float contentTextSize = context.getResources().getDimensionPixelSize(R.dimen.thread_content) * textSizeScale;
                int contentLineSpaceAdd = (int) (context.getResources().getDimensionPixelSize(R.dimen.thread_content_line_spacing_add) * textSizeScale);
                int contentParagraphMargin = (int) (textSizeScale * context.getResources().getDimensionPixelSize(R.dimen.thread_content_paragraph_margin));

                // Tapping the post body starts a reply to the post itself, so 0 is passed as the
                // comment id.
                header.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (replyListener != null) {
                            replyListener.onReply(0, post.authorid, post.author);
                            MobclickAgent.onEvent(context, "帖子评论页_正文", new HashMap<String, String>() {{
                                put("tid", String.valueOf(post.tid));
                                put("pid", String.valueOf(post.pid));
                            }});
                        }
                    }
                });
                // The menu has a single copy option, so any option index copies the whole rendered
                // text. Returning true consumes the long press, so the tap-to-reply handler does
                // not also fire.
                header.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        new OptionsPopupMenu(context, new String[]{
                                context.getString(R.string.thread_popup_menu_copy)}, new OptionsPopupMenu.OnOptionClickListener() {
                            @Override
                            public void onOptionClick(int i) {
                                ClipboardUtil.copy(context, header.contentView.getText());
                                Toast.makeText(context, context.getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
                                MobclickAgent.onEvent(context, "帖子评论页_复制", new HashMap<String, String>() {{
                                    put("tid", String.valueOf(post.tid));
                                    put("pid", String.valueOf(post.pid));
                                }});
                            }
                        }, null).show();
                        return true;
                    }
                });
                header.contentView.setContentTextSize(0, contentTextSize);
                // Image ids from imagelist are added as attach tags by buildPostContent and
                // resolved through the map from buildAttachmentMap, which is keyed by aid.
                header.contentView.setContent(buildPostContent(post),
                        buildAttachmentMap(post.attachments),
                        contentWidth,
                        imageScaleSize,
                        contentLineSpaceAdd,
                        contentParagraphMargin,
                        context.getResources().getColor(R.color.background),
                        R.drawable.video_play,
                        R.drawable.yinyong1,
                        R.drawable.yinyong2,
                        com.duowan.bbs.SettingsPrefs.getImageSetting(),
                        new BBCodeAttachments.OnBBCodeClickListener() {
                            @Override
                            public void onBBCodeClick(final String url, String type) {
                                // A tapped link first goes to the image viewer together with all
                                // image URLs in the content. When openImageViewer returns false,
                                // the URL opens in WebActivity and a video-click event is logged.
                                if (!ImageUtil.openImageViewer(context,
                                        header.contentView.getImageUrls(), url)) {
                                    WebActivity.start(context, url, null);

                                    MobclickAgent.onEvent(context, "帖子评论页_点击视频", new HashMap<String, String>() {{
                                        put("url", url);
                                    }});
                                }
                            }
                        });

                header.commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (replyListener != null) {
                            replyListener.onReply(0, post.authorid, post.author);
                            MobclickAgent.onEvent(context, "帖子评论页_评论", new HashMap<String, String>() {{
                                put("tid", String.valueOf(post.tid));
                                put("pid", String.valueOf(post.pid));
                            }});
                        }
                    }
                });

                // The like state is read from the thread for the opening post and from the post
                // otherwise. The button also shows as selected, with the count, when the current
                // user wrote the post.
                if (post.first == 1) {
                    if (thread.is_recommend == 1 ||
                            thread.authorid == com.duowan.bbs.login.CurrentUserHolder.getCurrentUser().getUserId()) {
                        header.likeButton.setSelected(true);
                        header.likeButton.setText(String.valueOf(thread.recommend_add));
                    } else {
                        header.likeButton.setSelected(false);
                        header.likeButton.setText(R.string.thread_button_like);
                    }
                } else {
                    if (post.is_recommend == 1 ||
                            post.authorid == com.duowan.bbs.login.CurrentUserHolder.getCurrentUser().getUserId()) {
                        header.likeButton.setSelected(true);
                        header.likeButton.setText(String.valueOf(post.support));
                    } else {
                        header.likeButton.setSelected(false);
                        header.likeButton.setText(R.string.thread_button_like);
                    }
                }
                // Checks run in order: a logged-out user is sent to login, and the post's author
                // or an already selected button stops there. Otherwise the like is sent, with pid
                // 0 for the opening post. This handler never changes the button itself; only
                // addLike followed by a rebind does.
                header.likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!com.duowan.bbs.login.CurrentUserHolder.getCurrentUser().isLoggedIn()) {
                            context.startActivity(com.duowan.bbs.login.LoginManager.createLoginIntent(context));
                            return;
                        }

                        if (post.authorid == com.duowan.bbs.login.CurrentUserHolder.getCurrentUser().getUserId()) {
                            return;
                        }

                        if (header.likeButton.isSelected()) {
                            return;
                        }

                        com.duowan.bbs.api.ForumApi.likePost(post.tid, post.first == 1 ? 0 : post.pid);

                        MobclickAgent.onEvent(context, "帖子评论页_赞", new HashMap<String, String>() {{
                            put("tid", String.valueOf(post.tid));
                            if (post.first != 1) {
                                put("pid", String.valueOf(post.pid));
                            }
                        }});
                    }
                });
                // The button ignores taps on the current user's own post, matching the author
                // check inside the handler.
                header.likeButton.setClickable(post.authorid != com.duowan.bbs.login.CurrentUserHolder.getCurrentUser().getUserId());

                // The listener below builds a ThreadActionMenu flagged with whether the current
                // user wrote the post. Edit opens the composer for this tid and pid, and report
                // sends the chosen reason through ForumApi.report.
                header.moreButton.setVisibility(View.GONE);
                header.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean myPost = post.authorid == com.duowan.bbs.login.CurrentUserHolder.getCurrentUser().getUserId();
                        new ThreadActionMenu(context, myPost, new ThreadActionMenu.OnActionListener() {
                            @Override
                            public void onEdit() {
                                ComposeThreadActivity.startEditThread(context, post.tid, post.pid);
                                MobclickAgent.onEvent(context, "帖子评论页_编辑", new HashMap<String, String>() {{
                                    put("tid", String.valueOf(post.tid));
                                    if (post.first != 1) {
                                        put("pid", String.valueOf(post.pid));
                                    }
                                }});
                            }

                            @Override
                            public void onReport() {
                                ReportPopupMenu menu = ReportPopupMenu.newInstance();
                                menu.setOnReportListener(new ReportPopupMenu.OnReportListener() {
                                    @Override
                                    public void onReport(String reason) {
                                        com.duowan.bbs.api.ForumApi.report(thread.forum_fid, post.pid,
                                                post.tid, "post", reason);
                                        MobclickAgent.onEvent(context, "帖子评论页_举报", new HashMap<String, String>() {{
                                            put("tid", String.valueOf(post.tid));
                                            put("pid", String.valueOf(post.pid));
                                        }});
                                    }
                                });
                                // This cast requires the adapter's context to be a
                                // FragmentActivity.
                                menu.show((FragmentActivity) context);
                            }
                        }, null).show(header.moreButton);
                    }
                });

                break;
            }
            case 2: {
                // Comments start at position 1, so the list index is position - 1.
                ViewThreadVar.ForumComment comment = comments.get(position - 1);
                CommentViewHolder viewHolder = (CommentViewHolder) holder;

                int padding = context.getResources().getDimensionPixelSize(R.dimen.thread_comment_item_padding);
                int paddingBottom = context.getResources().getDimensionPixelSize(R.dimen.thread_comment_item_padding_bottom);
                // Only the first comment gets top padding, and only the last gets the full padding
                // at the bottom; the others use thread_comment_item_padding_bottom. A single
                // comment gets both.
                viewHolder.itemView.setPadding(padding, position - 1 == 0 ? padding : 0,
                        padding, position - 1 == comments.size() - 1 ? padding : paddingBottom);

                bindComment(comment, viewHolder.commentText);
                break;
            }
            case 3: {
                FooterViewHolder viewHolder = (FooterViewHolder) holder;
                viewHolder.progressBar.setVisibility(footerProgressVisible ? View.VISIBLE : View.GONE);
                viewHolder.footerTextView.setText(footerText);
                // footerClickListener is read at tap time, so a later setFooter takes effect even
                // before this row rebinds, and a null listener makes taps do nothing.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (footerClickListener != null) {
                            footerClickListener.onClick(view);
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * Builds one styled line, e.g. "Author [badge] reply-text Replied: hello there". Each name is
     * a tappable span that carries its uid, and newlines in the comment become spaces so it reads
     * as a single line. One listener handles both taps on names and taps elsewhere on the text.
     */
    private void bindComment(final ViewThreadVar.ForumComment comment, final TouchableTextView textView) {
        TouchableTextView.OnTouchClickListener commentClickListener = new TouchableTextView.OnTouchClickListener() {
            @Override
            public void onTouchClick(Object span) {
                if (span instanceof TouchableTextView.TouchableSpan) {
                    // appendUserName stores the uid in each span, so the data is cast back to
                    // Integer. Tapping your own name does nothing.
                    int uid = (Integer) ((TouchableTextView.TouchableSpan) span).getData();
                    if (uid != com.duowan.bbs.login.CurrentUserHolder.getCurrentUser().getUserId()) {
                        UserCenterActivity.start(context, uid);

                        MobclickAgent.onEvent(context, "帖子评论页_单条评论_昵称", new HashMap<String, String>() {{
                            put("tid", String.valueOf(post.tid));
                            put("pid", String.valueOf(post.pid));
                        }});
                    }
                } else if (span instanceof TouchableTextView) {
                    if (replyListener != null) {
                        replyListener.onReply(comment.id,
                                comment.authorid, comment.author);

                        MobclickAgent.onEvent(context, "帖子评论页_单条评论", new HashMap<String, String>() {{
                            put("tid", String.valueOf(post.tid));
                            put("pid", String.valueOf(post.pid));
                        }});
                    }
                }
            }
        };

        SpannableStringBuilder spanText = new SpannableStringBuilder();
        appendUserName(spanText, comment.authorid, comment.author, commentClickListener);

        // A nonzero replied_uid marks a reply to another user, so the reply text and that user's
        // tappable name follow the author.
        if (comment.replied_uid != 0) {
            spanText.append(context.getString(R.string.thread_reply));
            appendUserName(spanText, comment.replied_uid, comment.replied_username, commentClickListener);
        }

        spanText.append(": ");
        spanText.append(comment.comment.replace("\n", " "));
        textView.setText(spanText);
        textView.setOnClickListener(commentClickListener);
    }

    /**
     * Appends a tappable name and, for the thread's author, a badge. Each span covers only the
     * characters this call adds, because start is taken from the builder's length before every
     * append.
     */
    private void appendUserName(SpannableStringBuilder spanText, int uid, String username,
                                TouchableTextView.OnTouchClickListener clickListener) {

        int start = spanText.length();
        spanText.append(username);
        spanText.setSpan(new TouchableTextView.TouchableSpan(uid, clickListener),
                start, spanText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // U+FFFC, the object replacement character, is a placeholder that IconSpan draws as the
        // author icon, with spaces on both sides.
        if (uid == thread.authorid) {
            spanText.append(" ");
            start = spanText.length();
            spanText.append("\uFFFC");
            spanText.setSpan(new com.duowan.bbs.widget.IconSpan(context, R.drawable.author),
                    start, spanText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spanText.append(" ");
        }
    }

    @Override
    public int getItemCount() {
        // There is always one header and one footer around the comments, so an empty list still
        // gives 2 rows.
        return comments.size() + 2;
    }

    /**
     * Appends an attach tag on its own line for each non-null id in imagelist. For example,
     * message "hi" with [5, null, 7] gives "hi\n[attach]5[/attach]\n[attach]7[/attach]".
     */
    private String buildPostContent(ViewThreadVar.ForumPost post) {
        String content = post.message;
        if (post.imagelist != null && post.imagelist.size() > 0) {
            for (Integer aid : post.imagelist) {
                content += (aid != null ? "\n[attach]" + aid + "[/attach]" : "");
            }
        }
        return content;
    }

    /**
     * Maps each attachment's aid to its URL and size. A null list gives an empty map, and a
     * repeated aid keeps the last entry.
     */
    private HashMap<String, com.duowan.bbs.util.bbcode.BBCodeAttachments.AttachmentInfo> buildAttachmentMap(ArrayList<ViewThreadVar.ForumAttachment> attachments) {
        HashMap<String, com.duowan.bbs.util.bbcode.BBCodeAttachments.AttachmentInfo> attachMap = new HashMap<String, com.duowan.bbs.util.bbcode.BBCodeAttachments.AttachmentInfo>();
        if (attachments != null) {
            for (ViewThreadVar.ForumAttachment attachment : attachments) {
                com.duowan.bbs.util.bbcode.BBCodeAttachments.AttachmentInfo info = new com.duowan.bbs.util.bbcode.BBCodeAttachments.AttachmentInfo();
                info.aid = attachment.aid;
                String url = attachment.url + attachment.attachment;
                // The path is the attachment's url plus its attachment field. A path without an
                // http or https scheme is prefixed with AppConfig.BBS_URL before it goes through
                // SettingsPrefs.getCompressedImageUrl.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = com.duowan.bbs.config.AppConfig.BBS_URL + url;
                }
                info.url = com.duowan.bbs.SettingsPrefs.getCompressedImageUrl(url);
                info.width = attachment.width;
                info.height = attachment.height;
                attachMap.put(info.aid, info);
            }
        }
        return attachMap;
    }

    /**
     * comment_id is 0 when replying to the post itself and the comment's id when replying to a
     * comment.
     */
    public interface ReplyListener {
        public void onReply(int comment_id, int authorId, String authorName);
    }

    /**
     * Every header view is looked up once when the holder is created, so binding only sets data
     * and listeners.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView iconView;
        public final TextView nicknameView;
        public final ImageView authorBadgeView;
        public final ImageView groupIconView;
        public final ImageView ruanmeiView;
        public final TextView timeView;
        public final com.duowan.bbs.util.bbcode.BBCodeView contentView;
        public final TextView commentButton;
        public final ImageView moreButton;
        public final TextView likeButton;

        public HeaderViewHolder(View view) {
            super(view);
            iconView = (SimpleDraweeView) view.findViewById(R.id.post_icon);
            nicknameView = (TextView) view.findViewById(R.id.post_nickname);
            authorBadgeView = (ImageView) view.findViewById(R.id.post_author);
            groupIconView = (ImageView) view.findViewById(R.id.post_group);
            ruanmeiView = (ImageView) view.findViewById(R.id.post_ruanmei);
            timeView = (TextView) view.findViewById(R.id.post_time);
            contentView = (com.duowan.bbs.util.bbcode.BBCodeView) view.findViewById(R.id.post_content);
            commentButton = (TextView) view.findViewById(R.id.post_button_comment);
            likeButton = (TextView) view.findViewById(R.id.post_button_like);
            moreButton = (ImageView) view.findViewById(R.id.post_button_more);
        }
    }

    public static class CommentViewHolder extends RecyclerView.ViewHolder {
        public final TouchableTextView commentText;

        public CommentViewHolder(View view) {
            super(view);
            commentText = (TouchableTextView) view.findViewById(R.id.thread_comment_item_text);
        }
    }

    /**
     * Holds the progress bar and text that setFooter's state is applied to when the footer binds.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public final ProgressBar progressBar;
        public final TextView footerTextView;

        public FooterViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.thread_comment_footer_progressbar);
            footerTextView = (TextView) view.findViewById(R.id.thread_comment_footer_text);
        }
    }
}
