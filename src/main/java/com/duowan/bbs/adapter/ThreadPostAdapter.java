/*
 * Feeds a RecyclerView that shows one forum thread: a collapsible status row at position 0, one
 * row per post in ThreadData.posts at positions 1 to n, and a status row at position n+1.
 * getItemViewType splits the post rows by the post's first flag into a thread-header layout and a
 * reply layout. onBindViewHolder then fills avatars, badges, BBCode content, like state and
 * comment summaries, and wires taps to other screens, to ForumApi calls and to MobclickAgent
 * analytics events. The adapter keeps no copy of the data: it reads the shared ThreadData on every
 * call, so callers that change the posts list must then call the matching notify wrapper before
 * the list redraws.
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
import com.duowan.bbs.SettingsPrefs;
import com.duowan.bbs.activity.ComposeThreadActivity;
import com.duowan.bbs.activity.OptionsPopupMenu;
import com.duowan.bbs.activity.ReportPopupMenu;
import com.duowan.bbs.activity.ThreadActionMenu;
import com.duowan.bbs.activity.ThreadCommentActivity;
import com.duowan.bbs.activity.UserCenterActivity;
import com.duowan.bbs.activity.WebActivity;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.config.AppConfig;
import com.duowan.bbs.comm.ViewThreadVar;
import com.duowan.bbs.login.CurrentUserHolder;
import com.duowan.bbs.login.LoginManager;
import com.duowan.bbs.util.AvatarUrl;
import com.duowan.bbs.util.ClipboardUtil;
import com.duowan.bbs.util.DateUtil;
import com.duowan.bbs.util.DensityUtil;
import com.duowan.bbs.util.ImageUtil;
import com.duowan.bbs.util.bbcode.BBCodeAttachments;
import com.duowan.bbs.util.bbcode.BBCodeView;
import com.duowan.bbs.widget.IconSpan;
import com.duowan.bbs.widget.ThreadCommentSummaryView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ThreadPostAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the views of the thread_header layout used for the post row whose first flag is
     * non-zero. Each view is looked up once here, so each bind just sets values on stored
     * references instead of searching the view tree again.
     */
    public static class ThreadHeaderViewHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView icon;
        public final TextView nickname;
        public final ImageView groupBadge, ruanmeiBadge;
        public final TextView time, views, replies, title;
        public final BBCodeView content;
        public final TextView likes, commentButton;
        public final ImageView moreButton;
        public final ThreadCommentSummaryView commentSummary;

        public ThreadHeaderViewHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.post_icon);
            nickname = (TextView) itemView.findViewById(R.id.post_nickname);
            groupBadge = (ImageView) itemView.findViewById(R.id.post_group);
            ruanmeiBadge = (ImageView) itemView.findViewById(R.id.post_ruanmei);
            time = (TextView) itemView.findViewById(R.id.post_time);
            views = (TextView) itemView.findViewById(R.id.post_views);
            replies = (TextView) itemView.findViewById(R.id.post_comments);
            title = (TextView) itemView.findViewById(R.id.post_title);
            content = (BBCodeView) itemView.findViewById(R.id.post_content);
            likes = (TextView) itemView.findViewById(R.id.post_likes);
            commentButton = (TextView) itemView.findViewById(R.id.post_button_comment);
            moreButton = (ImageView) itemView.findViewById(R.id.post_button_more);
            commentSummary = (ThreadCommentSummaryView) itemView.findViewById(R.id.post_comment_summary);
        }
    }

    /**
     * Holds the views of the thread_reply layout. Unlike the thread-header holder it has an author
     * badge and a like button, and it has no title, view count or reply count.
     */
    public static class ReplyViewHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView icon;
        public final TextView nickname;
        public final ImageView authorBadge, groupBadge, ruanmeiBadge;
        public final TextView time;
        public final BBCodeView content;
        public final TextView commentButton, likeButton;
        public final ImageView moreButton;
        public final ThreadCommentSummaryView commentSummary;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.post_icon);
            nickname = (TextView) itemView.findViewById(R.id.post_nickname);
            authorBadge = (ImageView) itemView.findViewById(R.id.post_author);
            groupBadge = (ImageView) itemView.findViewById(R.id.post_group);
            ruanmeiBadge = (ImageView) itemView.findViewById(R.id.post_ruanmei);
            time = (TextView) itemView.findViewById(R.id.post_time);
            content = (BBCodeView) itemView.findViewById(R.id.post_content);
            commentButton = (TextView) itemView.findViewById(R.id.post_button_comment);
            likeButton = (TextView) itemView.findViewById(R.id.post_button_like);
            moreButton = (ImageView) itemView.findViewById(R.id.post_button_more);
            commentSummary = (ThreadCommentSummaryView) itemView.findViewById(R.id.post_comment_summary);
        }
    }

    /**
     * Serves both the top status row and the bottom status row, which share the post_footer
     * layout; only the fields that drive the bind differ.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public final ProgressBar progressBar;
        public final TextView footerText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.post_footer_progressbar);
            footerText = (TextView) itemView.findViewById(R.id.post_footer_text);
        }
    }

    /**
     * The adapter reads this object live and never copies it. thread supplies the author,
     * counters, subject and forum id; posts supplies one row each, shifted down by one adapter
     * position.
     */
    public static class ThreadData {
        public ViewThreadVar.ForumThread thread;
        public ArrayList<ViewThreadVar.ForumPost> posts;
    }

    /**
     * Type ids returned by getItemViewType. TYPE_HEADER is the top status row at position 0 and
     * TYPE_FOOTER the bottom row at posts.size() + 1; the other two are post rows.
     */
    private final int TYPE_THREAD_HEADER = 1;
    private final int TYPE_THREAD_REPLY = 2;
    private final int TYPE_FOOTER = 3;
    private final int TYPE_HEADER = 4;

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Both widths are computed once, from the screen width when the adapter is built, minus
     * DensityUtil.dip2px of 32 for the thread header and of 78 for replies. Reply content is
     * narrower so it fits beside the reply layout's other views.
     */
    private final int contentWidth;
    private final int replyContentWidth;
    private final int imageScaleSize;
    private final ThreadData threadData;

    /**
     * State of the top row at position 0, set by setFooter. footerFullHeight starts false, so the
     * row stays collapsed to zero height until a caller asks to show it.
     */
    private boolean footerFullHeight;
    private boolean footerProgressVisible;
    private String footerText;
    private View.OnClickListener footerClickListener;

    /**
     * State of the bottom row, set by setBottomFooter. The spinner is visible by default, so the
     * row shows progress before any caller sets it.
     */
    private boolean bottomProgressVisible = true;
    private String bottomText;
    private View.OnClickListener bottomClickListener;

    /**
     * The context is used for resources, inflation, starting activities and Toasts, and the report
     * action casts it to FragmentActivity, so it must be one. result is held by reference as the
     * adapter's only data source.
     */
    public ThreadPostAdapter(Context context, ThreadData result) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.threadData = result;
        this.contentWidth = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context, 32);
        this.replyContentWidth = context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context, 78);
        this.imageScaleSize = context.getResources().getDimensionPixelSize(R.dimen.thread_content_image_scale_size);
    }

    /**
     * Marks a post as liked and adds one to its like count, then redraws only that row. A positive
     * pid names a reply: the search is linear and stops at the first match, and post index i sits
     * at adapter position i + 1. A pid of zero or less means the thread itself. Then the thread's
     * counters change only when the first post carries the first flag, and position 1 is redrawn.
     * An unknown pid changes nothing.
     */
    public void addRecommend(int pid) {
        if (pid > 0) {
            for (int i = 0; i < threadData.posts.size(); i++) {
                if (threadData.posts.get(i).pid == pid) {
                    threadData.posts.get(i).is_recommend = 1;
                    threadData.posts.get(i).support++;
                    notifyItemChanged(i + 1);
                    break;
                }
            }

        } else {
            // The thread's like button sits in the row of posts.get(0) only when that post has the
            // first flag set. Otherwise no row shows the thread counters, so they are left
            // untouched.
            if (threadData.posts.size() > 0 && threadData.posts.get(0).first != 0) {
                threadData.thread.is_recommend = 1;
                threadData.thread.recommend_add++;
                notifyItemChanged(1);
            }
        }
    }

    /**
     * Sets the top row's height mode, spinner, text and tap action, then redraws position 0. A
     * null listener is allowed: the bound click handler checks for null when tapped.
     */
    public void setFooter(boolean fullHeight, boolean progressVisible, String text, View.OnClickListener footerClickListener) {
        this.footerFullHeight = fullHeight;
        this.footerProgressVisible = progressVisible;
        this.footerText = text;
        this.footerClickListener = footerClickListener;
        notifyItemChanged(0);
    }

    /**
     * Sets the bottom row's spinner, text and tap action and redraws it. Its position is
     * posts.size() + 1, so the posts list must already have its current size when this is called.
     */
    public void setBottomFooter(boolean bottomProgressVisible, String bottomText, View.OnClickListener bottomClickListener) {
        this.bottomProgressVisible = bottomProgressVisible;
        this.bottomText = bottomText;
        this.bottomClickListener = bottomClickListener;
        notifyItemChanged(threadData.posts.size() + 1);
    }

    /** Redraws the whole list, after its posts were replaced or emptied. */
    public void clearPosts() {
        notifyDataSetChanged();
    }

    /** Shows count posts added at the adapter position start. */
    public void insertItems(int start, int count) {
        notifyItemRangeInserted(start, count);
    }

    /** Redraws the row at the adapter position, after its post was replaced. */
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    /**
     * Converts an adapter position to a post index by subtracting one for the top row. It holds
     * only for positions 1 to posts.size(); position 0 gives index -1 and fails.
     */
    public ViewThreadVar.ForumPost getPost(int position) {
        return threadData.posts.get(position - 1);
    }

    /**
     * Position 0 is always the top row and posts.size() + 1 always the bottom row, and both are
     * checked before any post is read. With an empty list the bottom row is at position 1, so
     * getPost is never reached with a bad index.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == threadData.posts.size() + 1) {
            return TYPE_FOOTER;
        }

        // A non-zero first flag picks the thread-header layout with title, counts and thread-level
        // likes. Any other post is a reply.
        ViewThreadVar.ForumPost post = threadData.posts.get(position - 1);
        return post.first != 0 ? TYPE_THREAD_HEADER : TYPE_THREAD_REPLY;
    }

    /**
     * The top and bottom rows get the fixed ids -1 and -2, and each post row uses its pid. Post
     * ids therefore stay apart from the two status rows as long as pids are not negative.
     */
    @Override
    public long getItemId(int position) {
        if (position == 0) {
            return -1;
        } else if (position == threadData.posts.size() + 1) {
            return -2;
        } else {
            return threadData.posts.get(position - 1).pid;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every value that getItemViewType returns has a case here. The two status-row types share
        // one layout and one holder class.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_THREAD_HEADER: {
                final View view = inflater.inflate(R.layout.thread_header, parent, false);
                viewHolder = new ThreadHeaderViewHolder(view);
                break;
            }
            case TYPE_THREAD_REPLY: {
                final View view = inflater.inflate(R.layout.thread_reply, parent, false);
                viewHolder = new ReplyViewHolder(view);
                break;
            }
            case TYPE_FOOTER:
            case TYPE_HEADER: {
                final View view = inflater.inflate(R.layout.post_footer, parent, false);
                viewHolder = new FooterViewHolder(view);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (viewHolder.getItemViewType()) {
            case TYPE_HEADER: {
                // The top row is drawn from the footer* fields; the bottom-row case below reads
                // the bottom* fields.
                FooterViewHolder holder = (FooterViewHolder) viewHolder;
                // The top row collapses to zero height unless it is meant to be shown
                int height = footerFullHeight ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
                // The height is written and a layout requested only when it actually changes, so
                // rebinding the row with the same setting starts no extra layout pass.
                if (holder.itemView.getLayoutParams().height != height) {
                    holder.itemView.getLayoutParams().height = height;
                    holder.itemView.requestLayout();
                }

                holder.progressBar.setVisibility(footerProgressVisible ? View.VISIBLE : View.GONE);
                holder.footerText.setText(footerText);
                // The handler reads footerClickListener when the row is tapped, not when it is
                // bound, so it calls whatever listener was set last.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (footerClickListener != null) {
                            footerClickListener.onClick(view);
                        }
                    }
                });
                break;
            }

            case TYPE_FOOTER: {
                // Unlike the top row, this row never changes its height; only the spinner, text
                // and tap action follow setBottomFooter.
                FooterViewHolder holder = (FooterViewHolder) viewHolder;
                holder.progressBar.setVisibility(bottomProgressVisible ? View.VISIBLE : View.GONE);
                holder.footerText.setText(bottomText);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (bottomClickListener != null) {
                            bottomClickListener.onClick(view);
                        }
                    }
                });
                break;
            }

            case TYPE_THREAD_HEADER: {
                final ViewThreadVar.ForumPost post = getPost(position);
                final ThreadHeaderViewHolder holder = (ThreadHeaderViewHolder) viewHolder;
                // The avatar and nickname come from the thread record, while the group badge and
                // the other badge come from the post record.
                Uri avatarUrl = Uri.parse(AvatarUrl.build(threadData.thread.authorid, "middle"));
                holder.icon.setImageURI(avatarUrl);
                holder.nickname.setText(threadData.thread.author);
                // Looks up a drawable named from the group id, so groupid 3 looks for "group3".
                // getIdentifier returns 0 when no such drawable exists, and then the badge is
                // hidden instead of showing a stale image from a reused holder.
                final int groupResId = context.getResources().getIdentifier(String.format("group%d", post.groupid), "drawable", context.getPackageName());
                if (groupResId > 0) {
                    holder.groupBadge.setImageResource(groupResId);
                    holder.groupBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.groupBadge.setVisibility(View.GONE);
                }
                holder.ruanmeiBadge.setVisibility(post.vcat_id == 1 ? View.VISIBLE : View.GONE);
                View.OnClickListener onUserInfoClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping your own avatar or name does nothing, and no analytics event is
                        // sent for it.
                        if (threadData.thread.authorid != CurrentUserHolder.getCurrentUser().getUserId()) {
                            UserCenterActivity.start(context, threadData.thread.authorid);
                            MobclickAgent.onEvent(context, "帖子详情页_主帖_头像或昵称", new HashMap<String, String>() {{
                                put("tid", String.valueOf(post.tid));
                            }});
                        }
                    }
                };

                holder.icon.setOnClickListener(onUserInfoClickListener);
                holder.nickname.setOnClickListener(onUserInfoClickListener);
                // dbdateline holds seconds and is turned into milliseconds. The 1000L makes the
                // product a long, because a value such as 1,500,000,000 multiplied by 1000
                // overflows int.
                holder.time.setText(DateUtil.formatTime(post.dbdateline * 1000L));
                holder.views.setText(context.getString(R.string.thread_views, threadData.thread.views));
                holder.replies.setText(context.getString(R.string.thread_replies, threadData.thread.replies));
                holder.title.setText(buildSubject(threadData.thread.subject, threadData.thread.threadicon));

                // Every content size is scaled by the user's font scale. The line spacing and
                // paragraph margin are truncated to int, so at scale 1.15 a 10 px dimension
                // becomes 11 px.
                float fontScale = SettingsPrefs.getFontScale();
                float contentFontSize = fontScale * context.getResources().getDimensionPixelSize(R.dimen.thread_content);
                int lineSpacingAdd = (int) (fontScale * context.getResources().getDimensionPixelSize(R.dimen.thread_content_line_spacing_add));
                int paragraphMargin = (int) (fontScale * context.getResources().getDimensionPixelSize(R.dimen.thread_content_paragraph_margin));

                // Long-pressing the content opens a one-item menu whose only option, index 0,
                // copies the rendered text and confirms with a Toast. Returning true consumes the
                // long press.
                holder.content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        final String[] items = {
                                context.getString(R.string.thread_popup_menu_copy),
                        };
                        new OptionsPopupMenu(context, items, new OptionsPopupMenu.OnOptionClickListener() {
                            @Override
                            public void onOptionClick(int position) {
                                switch (position) {
                                    case 0: {
                                        ClipboardUtil.copy(context, holder.content.getText());
                                        Toast.makeText(context, context.getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
                                        MobclickAgent.onEvent(context, "帖子详情页_主帖_复制", new HashMap<String, String>() {{
                                            put("tid", String.valueOf(post.tid));
                                        }});
                                        break;
                                    }
                                }
                            }
                        }, null).show();
                        return true;
                    }
                });
                // The size comes from getDimensionPixelSize, so the value passed is in pixels.
                holder.content.setContentTextSize(0, contentFontSize);
                // buildMessage adds [attach] tags for the image list, and buildAttachmentMap
                // supplies the matching entries by aid. The thread header is laid out with the
                // wider contentWidth.
                holder.content.setContent(buildMessage(post), buildAttachmentMap(post.attachments),
                        contentWidth, imageScaleSize, lineSpacingAdd,
                        paragraphMargin, context.getResources().getColor(R.color.background),
                        R.drawable.video_play,
                        R.drawable.yinyong1, R.drawable.yinyong2,
                        SettingsPrefs.getImageSetting(),
                        new BBCodeAttachments.OnBBCodeClickListener() {
                            @Override
                            public void onBBCodeClick(final String data, String type) {
                                // A tapped BBCode item first tries the image viewer with every
                                // image URL of this post. Only when that returns false is the data
                                // opened in WebActivity, and a video analytics event is logged
                                // when the item's type is "media".
                                if (!ImageUtil.openImageViewer(context, holder.content.getImageUrls(), data)) {
                                    WebActivity.start(context, data, null);
                                    if (type.equals("media")) {
                                        MobclickAgent.onEvent(context, "帖子详情页_点击视频", new HashMap<String, String>() {{
                                            put("url", data);
                                        }});
                                    }
                                }
                            }
                        });

                // The button shows as selected with the like count when the thread is already
                // liked or when the viewer wrote it. Otherwise it shows the plain like label and
                // stays unselected.
                if (threadData.thread.is_recommend != 1
                        && threadData.thread.authorid != CurrentUserHolder.getCurrentUser().getUserId()) {
                    holder.likes.setSelected(false);
                    holder.likes.setText(R.string.thread_button_like);
                } else {
                    holder.likes.setSelected(true);
                    holder.likes.setText(String.valueOf(threadData.thread.recommend_add));
                }

                holder.likes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Any tap from a logged-out user opens the login screen and stops there,
                        // before the author and selected checks run.
                        if (!CurrentUserHolder.getCurrentUser().isLoggedIn()) {
                            context.startActivity(LoginManager.createLoginIntent(context));
                            return;
                        }

                        // Sends a like only when the viewer is not the author and the button is
                        // not yet selected, so a liked thread is not sent again. The pid 0 marks a
                        // thread-level like. This handler changes no counts itself; in this
                        // adapter only addRecommend marks a like and adds to its count.
                        if (threadData.thread.authorid != CurrentUserHolder.getCurrentUser().getUserId()
                                && !holder.likes.isSelected()) {
                            ForumApi.likePost(post.tid, 0);

                            MobclickAgent.onEvent(context, "帖子详情页_主帖_赞", new HashMap<String, String>() {{
                                put("tid", String.valueOf(post.tid));
                            }});
                        }
                    }
                });

                // This must come after setOnClickListener, which turns clicking on again. Calling
                // it afterwards makes the button inert for the thread's author.
                holder.likes.setClickable(threadData.thread.authorid != CurrentUserHolder.getCurrentUser().getUserId());

                holder.commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ThreadCommentActivity.start(context, threadData.thread, post, 0);

                        MobclickAgent.onEvent(context, "帖子详情页_主贴_点评", new HashMap<String, String>() {{
                            put("tid", String.valueOf(post.tid));
                        }});
                    }
                });



                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ownership is worked out at tap time from the current user, so logging in
                        // or out after the bind still gives the right menu.
                        final boolean isOwner = post.authorid == CurrentUserHolder.getCurrentUser().getUserId();
                        new ThreadActionMenu(context, isOwner,
                                new ThreadActionMenu.OnActionListener() {
                                    @Override
                                    public void onEdit() {
                                        ComposeThreadActivity.startEditThread(context, post.tid, post.pid);

                                        MobclickAgent.onEvent(context, "帖子详情页_主帖_编辑", new HashMap<String, String>() {{
                                            put("tid", String.valueOf(post.tid));
                                        }});
                                    }

                                    @Override
                                    public void onReport() {
                                        ReportPopupMenu popupMenu = ReportPopupMenu.newInstance();
                                        popupMenu.setOnReportListener(new ReportPopupMenu.OnReportListener() {
                                            @Override
                                            public void onReport(String category) {
                                                ForumApi.report(threadData.thread.forum_fid, post.pid, post.tid, "post", category);

                                                MobclickAgent.onEvent(context, "帖子详情页_主贴_举报", new HashMap<String, String>() {{
                                                    put("tid", String.valueOf(post.tid));
                                                    put("pid", String.valueOf(post.pid));
                                                }});
                                            }
                                        });
                                        // Here the context must be a FragmentActivity, or the cast
                                        // throws ClassCastException.
                                        popupMenu.show((FragmentActivity) context);
                                    }
                                }, null).show(holder.moreButton);
                    }
                });

                // The thread author's id is passed with the post, and the view receives both.
                holder.commentSummary.bind(threadData.thread.authorid, post);
                holder.commentSummary.setOnClickListener(new ThreadCommentSummaryView.OnSummaryClickListener() {
                    @Override
                    public void onUserClick(int userid) {
                        // Taps on your own name in the summary are ignored, the same rule used for
                        // the avatar.
                        if (userid != CurrentUserHolder.getCurrentUser().getUserId()) {
                            UserCenterActivity.start(context, userid);

                            MobclickAgent.onEvent(context, "帖子详情页_主帖_评论_昵称", new HashMap<String, String>() {{
                                put("tid", String.valueOf(post.tid));
                            }});
                        }
                    }

                    @Override
                    public void onCommentClick(final ViewThreadVar.ForumComment comment) {
                        // Opens the comment screen focused on the tapped comment id, but nothing
                        // happens when the comment is the viewer's own.
                        if (comment.authorid != CurrentUserHolder.getCurrentUser().getUserId()) {
                            ThreadCommentActivity.start(context, threadData.thread, post, comment.id);

                            MobclickAgent.onEvent(context, "帖子详情页_主帖_单个点评", new HashMap<String, String>() {{
                                put("tid", String.valueOf(post.tid));
                                put("cid", String.valueOf(comment.id));
                            }});
                        }
                    }

                    @Override
                    public void onMoreClick() {
                        // The 0 comment id opens the comment screen without focusing on any single
                        // comment, the same call the comment button makes.
                        ThreadCommentActivity.start(context, threadData.thread, post, 0);

                        MobclickAgent.onEvent(context, "帖子详情页_主帖_更多点评", new HashMap<String, String>() {{
                            put("tid", String.valueOf(post.tid));
                        }});
                    }
                });
                break;
            }

            case TYPE_THREAD_REPLY: {
                // The thread author's id drives the author badge, which marks replies written by
                // the thread's author.
                final int authorId = threadData.thread.authorid;
                final ViewThreadVar.ForumPost post = getPost(position);
                final ReplyViewHolder holder = (ReplyViewHolder) viewHolder;
                Uri avatarUrl = Uri.parse(AvatarUrl.build(post.authorid, "middle"));
                holder.icon.setImageURI(avatarUrl);
                holder.nickname.setText(post.author);
                View.OnClickListener onUserInfoClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The profile opens only for other users, but unlike the thread header
                        // this analytics event is sent on every tap, including taps on the
                        // viewer's own name.
                        if (post.authorid != CurrentUserHolder.getCurrentUser().getUserId()) {
                            UserCenterActivity.start(context, post.authorid);
                        }
                        MobclickAgent.onEvent(context, "帖子详情页_回帖_头像或昵称", new HashMap<String, String>() {{
                            put("tid", String.valueOf(post.tid));
                            put("pid", String.valueOf(post.pid));
                        }});
                    }
                };
                holder.icon.setOnClickListener(onUserInfoClickListener);
                holder.nickname.setOnClickListener(onUserInfoClickListener);
                holder.authorBadge.setVisibility(post.authorid == authorId ? View.VISIBLE : View.GONE);
                final int groupResId = context.getResources().getIdentifier(String.format("group%d", post.groupid), "drawable", context.getPackageName());
                if (groupResId > 0) {
                    holder.groupBadge.setImageResource(groupResId);
                    holder.groupBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.groupBadge.setVisibility(View.GONE);
                }
                holder.ruanmeiBadge.setVisibility(post.vcat_id == 1 ? View.VISIBLE : View.GONE);
                // Prefixes the reply time with post.number, joined by a space.
                holder.time.setText(post.number + " " + DateUtil.formatTime(post.dbdateline * 1000L));

                float fontScale = SettingsPrefs.getFontScale();
                float contentFontSize = fontScale * context.getResources().getDimensionPixelSize(R.dimen.thread_content);
                int lineSpacingAdd = (int) (fontScale * context.getResources().getDimensionPixelSize(R.dimen.thread_content_line_spacing_add));
                int paragraphMargin = (int) (fontScale * context.getResources().getDimensionPixelSize(R.dimen.thread_content_paragraph_margin));

                // A tap on the reply's content opens its comment screen. The long-press handler
                // below returns true, so a long press shows the copy menu without also firing this
                // tap.
                holder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ThreadCommentActivity.start(context, threadData.thread, post, 0);

                        MobclickAgent.onEvent(context, "帖子详情页_回帖_正文", new HashMap<String, String>() {{
                            put("tid", String.valueOf(post.tid));
                            put("pid", String.valueOf(post.pid));
                        }});
                    }
                });
                holder.content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        final String[] items = {
                                context.getString(R.string.thread_popup_menu_copy),
                        };
                        new OptionsPopupMenu(context, items, new OptionsPopupMenu.OnOptionClickListener() {
                            @Override
                            public void onOptionClick(int position) {
                                switch (position) {
                                    case 0: {
                                        ClipboardUtil.copy(context, holder.content.getText());
                                        Toast.makeText(context, context.getString(R.string.copy_success), Toast.LENGTH_SHORT).show();

                                        MobclickAgent.onEvent(context, "帖子详情页_回帖_复制", new HashMap<String, String>() {{
                                            put("tid", String.valueOf(post.tid));
                                            put("pid", String.valueOf(post.pid));
                                        }});
                                        break;
                                    }
                                }
                            }
                        }, null).show();
                        return true;
                    }
                });


                holder.content.setContentTextSize(0, contentFontSize);
                // Replies are laid out with replyContentWidth, which is narrower than the thread
                // header's width. The other content arguments are the same as for the thread
                // header.
                holder.content.setContent(buildMessage(post), buildAttachmentMap(post.attachments),
                        replyContentWidth, imageScaleSize, lineSpacingAdd,
                        paragraphMargin, context.getResources().getColor(R.color.background),
                        R.drawable.video_play,
                        R.drawable.yinyong1, R.drawable.yinyong2,
                        SettingsPrefs.getImageSetting(),
                        new BBCodeAttachments.OnBBCodeClickListener() {
                            @Override
                            public void onBBCodeClick(final String data, String type) {
                                if (!ImageUtil.openImageViewer(context, holder.content.getImageUrls(), data)) {
                                    WebActivity.start(context, data, null);
                                    if (type.equals("media")) {
                                        MobclickAgent.onEvent(context, "帖子详情页_点击视频", new HashMap<String, String>() {{
                                            put("url", data);
                                        }});
                                    }
                                }
                            }
                        });

                holder.commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ThreadCommentActivity.start(context, threadData.thread, post, 0);
                        MobclickAgent.onEvent(context, "帖子详情页_回帖_点评", new HashMap<String, String>() {{
                            put("tid", String.valueOf(post.tid));
                            put("pid", String.valueOf(post.pid));
                        }});
                    }
                });

                // Uses the same selected and count rule as the thread like button, but with this
                // post's own recommend flag and support count.
                if (post.is_recommend != 1
                        && post.authorid != CurrentUserHolder.getCurrentUser().getUserId()) {
                    holder.likeButton.setSelected(false);
                    holder.likeButton.setText(R.string.thread_button_like);
                } else {
                    holder.likeButton.setSelected(true);
                    holder.likeButton.setText(String.valueOf(post.support));
                }

                holder.likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!CurrentUserHolder.getCurrentUser().isLoggedIn()) {
                            context.startActivity(LoginManager.createLoginIntent(context));
                            return;
                        }

                        if (post.authorid != CurrentUserHolder.getCurrentUser().getUserId()
                                && !holder.likeButton.isSelected()) {
                            // Sends the like with this reply's pid, so the request is tied to this
                            // post rather than to the thread.
                            ForumApi.likePost(post.tid, post.pid);

                            MobclickAgent.onEvent(context, "帖子详情页_回帖_赞", new HashMap<String, String>() {{
                                put("tid", String.valueOf(post.tid));
                                put("pid", String.valueOf(post.pid));
                            }});
                        }
                    }
                });

                // Must follow setOnClickListener, which sets the view clickable again; this line
                // makes the button inert for the reply's own author.
                holder.likeButton.setClickable(post.authorid != CurrentUserHolder.getCurrentUser().getUserId());

                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final boolean isOwner = post.authorid == CurrentUserHolder.getCurrentUser().getUserId();
                        new ThreadActionMenu(context, isOwner,
                                new ThreadActionMenu.OnActionListener() {
                                    @Override
                                    public void onEdit() {
                                        ComposeThreadActivity.startEditThread(context, post.tid, post.pid);

                                        MobclickAgent.onEvent(context, "帖子详情页_回帖_编辑", new HashMap<String, String>() {{
                                            put("tid", String.valueOf(post.tid));
                                            put("pid", String.valueOf(post.pid));
                                        }});
                                    }

                                    @Override
                                    public void onReport() {
                                        ReportPopupMenu popupMenu = ReportPopupMenu.newInstance();
                                        popupMenu.setOnReportListener(new ReportPopupMenu.OnReportListener() {
                                            @Override
                                            public void onReport(String category) {
                                                ForumApi.report(threadData.thread.forum_fid, post.pid, post.tid, "post", category);

                                                MobclickAgent.onEvent(context, "帖子详情页_回帖_举报", new HashMap<String, String>() {{
                                                    put("tid", String.valueOf(post.tid));
                                                    put("pid", String.valueOf(post.pid));
                                                }});
                                            }
                                        });
                                        // As with the thread header, the report dialog needs the
                                        // adapter's context to be a FragmentActivity.
                                        popupMenu.show((FragmentActivity) context);
                                    }
                                }, null).show(holder.moreButton);
                    }
                });

                // Passes the thread author's id, not the reply author's, with the reply.
                holder.commentSummary.bind(threadData.thread.authorid, post);
                holder.commentSummary.setOnClickListener(new ThreadCommentSummaryView.OnSummaryClickListener() {
                    @Override
                    public void onUserClick(int userid) {
                        if (userid != CurrentUserHolder.getCurrentUser().getUserId()) {
                            UserCenterActivity.start(context, userid);

                            MobclickAgent.onEvent(context, "帖子详情页_回帖_评论_昵称", new HashMap<String, String>() {{
                                put("tid", String.valueOf(post.tid));
                                put("pid", String.valueOf(post.pid));
                            }});
                        }
                    }

                    @Override
                    public void onCommentClick(final ViewThreadVar.ForumComment comment) {
                        if (comment.authorid != CurrentUserHolder.getCurrentUser().getUserId()) {
                            ThreadCommentActivity.start(context, threadData.thread, post, comment.id);

                            MobclickAgent.onEvent(context, "帖子详情页_回帖_单个点评", new HashMap<String, String>() {{
                                put("tid", String.valueOf(post.tid));
                                put("pid", String.valueOf(post.pid));
                                put("cid", String.valueOf(comment.id));
                            }});
                        }
                    }

                    @Override
                    public void onMoreClick() {
                        ThreadCommentActivity.start(context, threadData.thread, post, 0);

                        MobclickAgent.onEvent(context, "帖子详情页_回帖_更多点评", new HashMap<String, String>() {{
                            put("tid", String.valueOf(post.tid));
                            put("pid", String.valueOf(post.pid));
                        }});
                    }
                });
                break;
            }
        }
    }

    // Prefixes the subject with an icon for each flag set in threadicon
    private Spannable buildSubject(String subject, int flags) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if ((flags & 1) != 0) {
            int spanStart = ssb.length();
            // The span covers exactly this one space, from spanStart to the new length, so the
            // icon replaces that single character. The gap is appended after setSpan so it stays
            // plain text.
            ssb.append(" ");
            ssb.setSpan(new IconSpan(context, R.drawable.ico_zding), spanStart,
                    ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("  ");
        }

        if ((flags & (1 << 1)) != 0) {
            int spanStart = ssb.length();
            ssb.append(" ");
            ssb.setSpan(new IconSpan(context, R.drawable.ico_hot), spanStart,
                    ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("  ");
        }

        if ((flags & (1 << 2)) != 0) {
            int spanStart = ssb.length();
            ssb.append(" ");
            ssb.setSpan(new IconSpan(context, R.drawable.ico_jiang), spanStart,
                    ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("  ");
        }

        if ((flags & (1 << 3)) != 0) {
            int spanStart = ssb.length();
            ssb.append(" ");
            ssb.setSpan(new IconSpan(context, R.drawable.ico_jing), spanStart,
                    ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append("  ");
        }

        ssb.append(subject);
        return ssb;
    }

    // Appends an [attach] tag for every image id listed with the post
    private String buildMessage(ViewThreadVar.ForumPost post) {
        String message = post.message;
        if (post.imagelist != null && post.imagelist.size() > 0) {
            for (Integer aid : post.imagelist) {
                if (aid != null) {
                    message += "\n[attach]" + aid + "[/attach]";
                }
            }
        }
        return message;
    }

    /**
     * Keys each attachment by its aid so that the content view can match the [attach] tags to it.
     * A null list gives an empty map, and when two attachments share an aid the later one replaces
     * the earlier.
     */
    private HashMap<String, BBCodeAttachments.AttachmentInfo> buildAttachmentMap(ArrayList<ViewThreadVar.ForumAttachment> attachments) {
        HashMap<String, BBCodeAttachments.AttachmentInfo> map = new HashMap<String, BBCodeAttachments.AttachmentInfo>();
        if (attachments != null) {
            for (ViewThreadVar.ForumAttachment attachment : attachments) {
                BBCodeAttachments.AttachmentInfo attachmentInfo = new BBCodeAttachments.AttachmentInfo();
                attachmentInfo.aid = attachment.aid;
                String url = attachment.url + attachment.attachment;
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = AppConfig.BBS_URL + url;
                }
                attachmentInfo.url = SettingsPrefs.getCompressedImageUrl(url);
                attachmentInfo.width = attachment.width;
                attachmentInfo.height = attachment.height;
                map.put(attachmentInfo.aid, attachmentInfo);
            }
        }
        return map;
    }

    @Override
    public int getItemCount() {
        return threadData.posts.size() + 2;
    }
}
