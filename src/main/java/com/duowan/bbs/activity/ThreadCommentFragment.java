/*
 * Shows the comments under one forum post, loads more pages as the user scrolls to the end, and
 * lets the user comment on the post or reply to one comment. The thread and post arrive as JSON
 * arguments, and replyCommentId picks the target: below zero hides the input box, zero means the
 * post itself, above zero is a comment id. Loading and sending go through ForumApi, and the
 * results come back as EventBus events handled in the onEventMainThread methods, which ignore
 * events for other posts by comparing tid and pid. Drafts live in shared preferences under one key
 * per post and target; they are saved on every edit and reloaded whenever the target changes.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.duowan.bbs.R;
import com.duowan.bbs.adapter.ThreadCommentAdapter;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.comm.SendCommentReq;
import com.duowan.bbs.comm.ViewThreadVar;
import com.duowan.bbs.event.CommentListEvent;
import com.duowan.bbs.event.CommentPostEvent;
import com.duowan.bbs.event.LikePostEvent;
import com.duowan.bbs.login.CurrentUserHolder;
import com.duowan.bbs.login.LoginManager;
import com.duowan.bbs.widget.SwipeBackView;
import com.duowan.bbs.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ThreadCommentFragment extends BaseFragment {
    private static final String KEY_THREAD = "thread";
    private static final String KEY_POST = "post";
    private static final String KEY_REPLY_COMMENT_ID = "reply_comment_id";
    private static final String PREFS_COMMENT_EDIT = "comment_edit";

    private ViewThreadVar.ForumThread thread;
    private ViewThreadVar.ForumPost post;
    /**
     * Reply target: below zero means no input box, zero means the post, above zero is a comment
     * id; touching the list resets it to -1.
     */
    private int replyCommentId;

    private LinearLayoutManager layoutManager;
    private ThreadCommentAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View commentBox;
    private EditText commentEdit;
    private Button sendButton;

    /**
     * Written only by the global layout listener, from comparing the visible window height with
     * the root view height.
     */
    private boolean keyboardVisible;
    private ProgressDialogFragment progressDialog;
    /**
     * Next page to request; taken from each successful response and advanced when that response
     * held a full page.
     */
    private int page;
    /**
     * Set once a page returns fewer items than perpage; scroll-triggered loads stop until a later
     * full page clears it.
     */
    private boolean noMore;
    /**
     * Prevents overlapping page requests when the list reaches the idle state several times at the
     * end.
     */
    private boolean loadingMore;
    private ArrayList<ViewThreadVar.ForumComment> comments;
    /**
     * Ids seen since the last page-1 response, used to drop duplicates when later pages are
     * appended; it stays null until a page-1 response arrives.
     */
    private HashSet<Integer> commentIds;

    public static ThreadCommentFragment newInstance(String thread, String post, int replyCommentId) {
        ThreadCommentFragment fragment = new ThreadCommentFragment();
        Bundle args = new Bundle();
        args.putString(KEY_THREAD, thread);
        args.putString(KEY_POST, post);
        args.putInt(KEY_REPLY_COMMENT_ID, replyCommentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // A thrown JsonSyntaxException only leaves the field null. The checks below then turn
        // that into IllegalArgumentException.
        try {
            thread = gson.fromJson(getArguments().getString(KEY_THREAD), ViewThreadVar.ForumThread.class);
        } catch (JsonSyntaxException e) {
            // ignore
        }
        try {
            post = new com.google.gson.Gson().fromJson(getArguments().getString(KEY_POST), ViewThreadVar.ForumPost.class);
        } catch (JsonSyntaxException e) {
            // ignore
        }
        if (thread == null) {
            throw new IllegalArgumentException("Invalid thread.");
        }
        if (post == null) {
            throw new IllegalArgumentException("Invalid post.");
        }
        // Bundle.getInt returns 0 for a missing key, which would make the post itself the reply
        // target.
        replyCommentId = getArguments().getInt(KEY_REPLY_COMMENT_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.thread_comment, container, false);
        ((SwipeBackView) view).setOnSwipeBackListener(new SwipeBackView.SwipeBackListener() {
            @Override
            public void onSwipeBack() {
                hideKeyboard();
                getActivity().onBackPressed();
            }
        });

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.thread_comment_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshComments();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.thread_comment_recycler_view);
        // Any touch-down on the list leaves reply mode, hiding the comment box, and closes the
        // keyboard; returning false still lets the list scroll and handle clicks.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (replyCommentId >= 0) {
                        replyCommentId = -1;
                        updateCommentHint();
                    }
                    if (keyboardVisible) {
                        hideKeyboard();
                    }
                }
                return false;
            }
        });
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Fires when scrolling stops with the last adapter item visible; the footer
                    // spinner is shown, and loadingMore stays true until a CommentListEvent clears
                    // it.
                    if (!noMore && !loadingMore && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                        loadingMore = true;
                        adapter.setFooter(true, null, null);
                        loadComments();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });

        view.findViewById(R.id.thread_comment_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                getActivity().onBackPressed();
            }
        });

        TextView toolbarTitle = (TextView) view.findViewById(R.id.thread_comment_toolbar_title);
        toolbarTitle.setText(post.number);

        commentBox = view.findViewById(R.id.ll_comment_box);
        // Hidden by default; updateCommentHint in onViewCreated shows it if the arguments already
        // name a target.
        commentBox.setVisibility(View.GONE);

        commentEdit = (EditText) view.findViewById(R.id.et_comment);
        commentEdit.addTextChangedListener(textWatcher);
        commentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Like the send button, the action sends only text with more than whitespace.
                if (actionId == EditorInfo.IME_ACTION_SEND && TextUtils.getTrimmedLength(commentEdit.getText()) > 0) {
                    sendComment();
                    return true;
                }
                return false;
            }
        });

        sendButton = (Button) view.findViewById(R.id.btn_comment);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });

        // detect keyboard visibility
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Example: root height 1920 px and visible frame 1100 px give a difference of 820,
                // above 1920 / 4 = 480, so the keyboard counts as visible.
                Rect r = new Rect();
                Activity activity = (Activity) getContext();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int heightDiff = view.getRootView().getHeight() - (r.bottom - r.top);
                boolean formerKeyboardVisible = keyboardVisible;
                keyboardVisible = heightDiff > view.getRootView().getHeight() / 4;
                // Only the change from hidden to visible with a target scrolls, and posting the
                // runnable runs the scroll after the current layout pass.
                if (keyboardVisible && !formerKeyboardVisible && replyCommentId >= 0) {
                    // keyboard has popped up, scroll to reply section
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollToReplyComment();
                        }
                    });
                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering here and unregistering in onDestroyView limits event handling to the
        // lifetime of the views the handlers touch.
        EventBus.getDefault().register(this);
        // reset paging variable on (re-)created
        page = 1;
        noMore = false;
        loadingMore = false;
        // init list
        comments = new ArrayList<ViewThreadVar.ForumComment>();
        if (post.comments != null && post.comments.list != null) {
            comments.addAll(post.comments.list);
        }
        commentIds = null;
        // adapter
        adapter = new ThreadCommentAdapter(getContext(), thread, post, comments, new ThreadCommentAdapter.ReplyListener() {
            @Override
            public void onReply(int cid, int authorId, String author) {
                if (!CurrentUserHolder.getCurrentUser().isLoggedIn()) {
                    hideKeyboard();
                    startActivity(LoginManager.createLoginIntent(getActivity()));
                } else if (cid > 0 && authorId == CurrentUserHolder.getCurrentUser().getUserId()) {
                    hideKeyboard();
                    replyCommentId = -1;
                    updateCommentHint();
                } else {
                    replyCommentId = cid;
                    updateCommentHint();
                    restoreDraft();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        updateCommentHint();
        // request keyboard
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                restoreDraft();
            }
        }, 100);
        // load data
        loadComments();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Hints have the form "<comment label>#author:" for a comment and "<post number>#author:" for
     * the post; if the target comment is not in the loaded list, the hint is just ":".
     */
    private void updateCommentHint() {
        if (replyCommentId < 0) {
            commentBox.setVisibility(View.GONE);
        } else {
            commentBox.setVisibility(View.VISIBLE);
            String hint;
            if (replyCommentId > 0) {
                hint = "";
                for (ViewThreadVar.ForumComment comment : comments) {
                    if (comment.id == replyCommentId) {
                        hint = getString(R.string.thread_button_comment) + "#" + comment.author;
                        break;
                    }
                }
            } else {
                hint = post.number + "#" + post.author;
            }
            commentEdit.setHint(hint + ":");
        }
    }

    /**
     * Keys look like "pid-42-cid-7" for a reply to comment 7 under post 42, or "pid-42-cid-0" for
     * the post itself, so each target keeps its own text. With no target the field is only
     * cleared, and the TextWatcher's saveDraft then does nothing.
     */
    private void restoreDraft() {
        if (replyCommentId < 0) {
            commentEdit.setText("");
        } else {
            SharedPreferences preferences = getActivity().getSharedPreferences(PREFS_COMMENT_EDIT, Context.MODE_PRIVATE);
            String key = "pid-" + post.pid + "-cid-" + replyCommentId;
            String comment = preferences.getString(key, "");
            commentEdit.setText(comment);
            commentEdit.setSelection(comment.length());
            commentEdit.requestFocus();
            // With the keyboard already open, no layout change will fire the listener's scroll, so
            // the list scrolls here; otherwise, showing the keyboard triggers the listener, which
            // scrolls.
            if (keyboardVisible) {
                scrollToReplyComment();
            } else {
                showKeyboard();
            }
        }
    }

    /**
     * Called by the TextWatcher on every edit, including setText calls, so the stored draft
     * follows the field for the current target.
     */
    private void saveDraft() {
        if (replyCommentId >= 0) {
            SharedPreferences preferences = getActivity().getSharedPreferences(PREFS_COMMENT_EDIT, Context.MODE_PRIVATE);
            String key = "pid-" + post.pid + "-cid-" + replyCommentId;
            preferences.edit().putString(key, commentEdit.getText().toString()).apply();
        }
    }

    /**
     * Must run while replyCommentId still holds the target, because the key is built from it.
     */
    private void clearDraft() {
        if (replyCommentId >= 0) {
            SharedPreferences preferences = getActivity().getSharedPreferences(PREFS_COMMENT_EDIT, Context.MODE_PRIVATE);
            String key = "pid-" + post.pid + "-cid-" + replyCommentId;
            preferences.edit().remove(key).apply();
            commentEdit.setText("");
        }
    }

    /**
     * Position 0 is the post and comment i sits at position i+1. For the post, the first comment
     * is placed 38 dp from the top (at density 3, 38 * 3 + 0.5 = 114.5, giving 114 px). For a
     * comment, the item after it is placed at an offset equal to the list height, which puts the
     * target comment at the bottom edge.
     */
    private void scrollToReplyComment() {
        if (replyCommentId == 0) {
            int offset = (int) (38 * getResources().getDisplayMetrics().density + 0.5f);
            layoutManager.scrollToPositionWithOffset(1, offset);
        } else if (replyCommentId > 0) {
            for (int i = 0; i < comments.size(); i++) {
                if (comments.get(i).id == replyCommentId) {
                    layoutManager.scrollToPositionWithOffset(i + 2, recyclerView.getHeight());
                    break;
                }
            }
        }
    }

    /**
     * The progress dialog stays until the matching CommentPostEvent closes it; replyCommentId in
     * the request makes 0 a comment on the post and a positive id a reply to that comment.
     */
    private void sendComment() {
        hideKeyboard();
        if (!CurrentUserHolder.getCurrentUser().isLoggedIn()) {
            startActivity(LoginManager.createLoginIntent(getActivity()));
        } else {
            progressDialog = ProgressDialogFragment.newInstance();
            progressDialog.show(getActivity());

            ForumApi.sendComment(new SendCommentReq(commentEdit.getText().toString(), post.tid, post.pid, replyCommentId));

            // Analytics event carrying the thread and post ids.
            MobclickAgent.onEvent(getContext(), "帖子评论页_发送", new HashMap<String, String>() {
                {
                    put("tid", String.valueOf(post.tid));
                    put("pid", String.valueOf(post.pid));
                }
            });
        }
    }

    /**
     * getContext returns null once the fragment is detached, so nothing happens then.
     */
    private void showKeyboard() {
        Activity activity = (Activity) getContext();
        if (activity != null) {
            commentEdit.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
        }
    }

    private void hideKeyboard() {
        Activity activity = (Activity) getContext();
        if (activity != null) {
            commentEdit.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
        }
    }

    /**
     * Pull-to-refresh asks for page 1 and passes false where loadComments passes true; the page-1
     * branch of the response handler replaces the list.
     */
    private void refreshComments() {
        ForumApi.loadComments(post.tid, post.pid, 1, false);
    }

    private void loadComments() {
        ForumApi.loadComments(post.tid, post.pid, page, true);
    }

    public void onEventMainThread(LikePostEvent event) {
        if (getActivity() == null) {
            // not attached to activity
            return;
        }
        // A like on a thread's first post (first == 1) is matched by pid 0; for any other post it
        // is matched by its own pid.
        if (event.request.tid == post.tid && ((post.first == 1 && event.request.pid == 0) || (post.first != 1 && event.request.pid == post.pid))) {
            if (event.isSuccess()) {
                adapter.addLike();
            } else if (!event.isSilent() && isResumed() && isVisible()) {
                // like failed
                ToastUtil.makeText(getActivity(), "点赞失败", R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Events for other posts return before the dialog is touched. On failure, the server message
     * is shown if there is one, else a generic toast when an error is set; the text and its draft
     * stay in place.
     */
    public void onEventMainThread(CommentPostEvent event) {
        if (event.request.tid != post.tid || event.request.pid != post.pid) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (!event.isSuccess()) {
            if (event.response != null && event.response.Message != null && event.response.Message.messagestr != null) {
                ToastUtil.makeText(getActivity(), event.response.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
            } else if (event.error != null) {
                ToastUtil.makeText(getActivity(), "点评失败", R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
            }
        } else {
            ToastUtil.makeText(getActivity(), "点评成功", R.drawable.pic_success, Toast.LENGTH_SHORT).show();
            // update post
            if (post.comments == null) {
                // The comment holder may be absent when the post had no comments yet.
                post.comments = new ViewThreadVar.ForumComments();
            }
            post.comments.count++;
            // create new comment
            ViewThreadVar.ForumComment newComment = new ViewThreadVar.ForumComment();
            // Local id taken from the uptime clock, truncated to int; it is not added to
            // commentIds.
            newComment.id = (int) SystemClock.uptimeMillis();
            newComment.comment = event.request.message;
            newComment.authorid = event.response.Variables.member_uid;
            newComment.author = event.response.Variables.member_username;
            // For a reply, the replied user is copied from the target comment when it is in the
            // loaded list.
            if (replyCommentId > 0) {
                for (ViewThreadVar.ForumComment comment : comments) {
                    if (comment.id == replyCommentId) {
                        newComment.replied_uid = comment.authorid;
                        newComment.replied_username = comment.author;
                        break;
                    }
                }
            }
            // insert to adapter
            comments.add(0, newComment);
            adapter.notifyItemInserted(1);
            if (comments.size() >= 2) {
                adapter.notifyItemChanged(2);
            }

            adapter.notifyItemChanged(0);
            // Order matters: the draft is removed under the current target's key, and only then is
            // the target reset to -1, which hides the box and empties the field.
            clearDraft();
            replyCommentId = -1;
            updateCommentHint();
            restoreDraft();
        }
    }

    public void onEventMainThread(CommentListEvent event) {
        if (event.request.tid != post.tid || event.request.pid != post.pid) {
            return;
        }
        // Only the current page or page 1 is accepted; for example, while page 3 is pending, a
        // late page-2 response is dropped, but a page-1 refresh always applies.
        if (event.request.pageIndex != page && event.request.pageIndex != 1) {
            return;
        }
        if (event.request.pageIndex == 1) {
            refreshLayout.setRefreshing(false);
        }
        if (!event.isSuccess()) {
            loadingMore = false;
            // The footer becomes a retry button that requests the same page again.
            adapter.setFooter(false, getString(R.string.load_retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingMore = true;
                    adapter.setFooter(true, null, null);
                    loadComments();
                }
            });
        } else {
            page = event.request.pageIndex;
            if (page == 1) {
                // refresh: replace the comment list
                comments.clear();
                commentIds = new HashSet<Integer>();
                if (event.response.Variables.list != null) {
                    comments.addAll(event.response.Variables.list);
                    for (ViewThreadVar.ForumComment comment : event.response.Variables.list) {
                        commentIds.add(comment.id);
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                // paging load, append to comments list
                int commentSize = comments.size();
                if (event.response.Variables.list != null) {
                    for (ViewThreadVar.ForumComment comment : event.response.Variables.list) {
                        if (commentIds.add(comment.id)) {
                            // unique comment
                            comments.add(comment);
                        }
                    }
                    if (comments.size() - commentSize > 0) {
                        adapter.notifyItemRangeInserted(commentSize + 1, comments.size() - commentSize);
                    }
                }
            }
            loadingMore = false;
            // A page exactly perpage long may have a successor: with perpage 20, a page of 20
            // moves on to the next page and a page of 7 sets noMore.
            if (event.response.Variables.list != null && event.response.Variables.list.size() == event.response.Variables.perpage) {
                page++;
                noMore = false;
                adapter.setFooter(false, null, null);
            } else {
                noMore = true;
                adapter.setFooter(false, null, null);
            }
        }
    }

    /**
     * Send is enabled only when the text has more than whitespace, and every change, typed or set
     * by code, is written to the draft.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // ignore
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // ignore
        }

        @Override
        public void afterTextChanged(Editable s) {
            sendButton.setEnabled(TextUtils.getTrimmedLength(commentEdit.getText()) > 0);
            saveDraft();
        }
    };
}
