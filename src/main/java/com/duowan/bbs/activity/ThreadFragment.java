/*
 * Shows one forum thread as a paged list of posts, loading further pages both below and above the
 * first page shown. Every load goes out through requestPage to ForumApi.viewThread and comes back
 * as a LoadPostEvent on the EventBus. There the response is checked against the current tid, quote
 * pid, author filter and order, and then it replaces, prepends to or appends to the posts. The
 * paging fields, posts, postIds and pageOffsets are shared state; the author toggle, the page
 * picker and the sort switch reset them together before requesting a fresh page. Replies, image
 * uploads, favourites, likes and reports also finish in EventBus handlers, which only receive
 * events between onViewCreated and onDestroyView.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.ThreadPostAdapter;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.config.AppConfig;
import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.comm.ReportThreadEvent;
import com.duowan.bbs.comm.SendReplyReq;
import com.duowan.bbs.comm.ViewThreadVar;
import com.duowan.bbs.event.FavourEvent;
import com.duowan.bbs.event.ImageUploadEvent;
import com.duowan.bbs.event.LikePostEvent;
import com.duowan.bbs.event.LoadPostEvent;
import com.duowan.bbs.event.ReplyResultEvent;
import com.duowan.bbs.login.CurrentUserHolder;
import com.duowan.bbs.login.LoginManager;
import com.duowan.bbs.widget.CommentView;
import com.duowan.bbs.widget.LoadDataStateView;
import com.duowan.bbs.widget.SwipeBackView;
import com.duowan.bbs.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Adapter position 0 is the top footer that shows the loading-above state, posts sit at positions
 * 1 to posts.size(), and the bottom footer follows them, so every conversion between a post index
 * and an adapter position below adds or subtracts one.
 */
public class ThreadFragment extends BaseFragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_TID = "tid";
    private static final String ARG_PID = "pid";

    /**
     * Post to open at. It is copied into quotePid on each onViewCreated, and 0 means the thread
     * opens at page 1.
     */
    private int pid;

    /**
     * tid and pid are read back in onCreate(). A nonzero pid makes the first load jump to that post.
     */
    public static ThreadFragment newInstance (int tid, int pid) {
        ThreadFragment fragment = new ThreadFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TID, tid);
        args.putInt(ARG_PID, pid);
        fragment.setArguments(args);
        return fragment;
    }

    private LoadDataStateView loadStateView;
    private View contentView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private View authorButton;
    private View collectButton;
    private View moreButton;
    /**
     * Kept so an open menu can be dismissed before a new one is built, and from inside its own
     * item callback.
     */
    private MoreMenu moreMenu;
    private CommentView commentView;

    /**
     * The platform's medium animation time, reused as the delay before follow-up loads after a
     * list rebuild or after a tap on the last-page footer.
     */
    private int animDuration;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        threadId = bundle.getInt(ARG_TID);
        pid = bundle.getInt(ARG_PID);
        animDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.thread, container, false);

        ((SwipeBackView) view).setOnSwipeBackListener(new SwipeBackView.SwipeBackListener() {
            @Override
            public void onSwipeBack () {
                commentView.hidePanel();
                getActivity().onBackPressed();
            }
        });

        loadStateView = (LoadDataStateView) view.findViewById(R.id.load_data_state_view);
        loadStateView.setOnRetryListener(new LoadDataStateView.RetryListener() {
            @Override
            public void onRetry () {
                // Retry repeats the request with the unchanged quotePid, so an entry that targets
                // a post still jumps to it. nextPage only advances on a successful load, so after
                // a failed first load it is still the first page.
                viewState = VIEW_STATE_LOADING;
                refreshViewState();
                loadPage(nextPage);
            }
        });

        contentView = view.findViewById(R.id.thread_content);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.thread_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh () {
                // Clears quotePid and reloads page 1 without scrolling. Refresh is only enabled
                // while selectedPage is 1, so the response always takes the full-replace branch of
                // the LoadPostEvent handler.
                quotePid = 0;
                loadPageOf(1, false);
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.thread_recycler_view);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch (View v, MotionEvent event) {
                // Any touch on the list closes an open comment panel. Returning false lets the
                // RecyclerView still handle the scroll.
                if (!commentView.isPanelHidden())
                    commentView.hidePanel();
                return false;
            }
        });
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged (RecyclerView recyclerView, int newState) {
                // Paging is checked only once a scroll settles and while content is shown, not on
                // every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && viewState == VIEW_STATE_NORMAL) {
                    loadMoreIfNeeded();
                }
            }

            @Override
            public void onScrolled (RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll frame so that the page number in the comment bar follows
                // the first visible post.
                updateCurrentPage();
            }
        });
        // The LoadPostEvent handler later fills this same ThreadData instance with thread and
        // posts, so the adapter reads the very list this fragment edits.
        postData = new ThreadPostAdapter.ThreadData();
        adapter = new ThreadPostAdapter(getActivity(), postData);
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.thread_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                commentView.hidePanel();
                getActivity().onBackPressed();
            }
        });
        authorButton = view.findViewById(R.id.thread_toolbar_author);
        authorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                commentView.hidePanel();
                // Toggles the only-author filter. authorId is taken from the thread, or set back
                // to 0 if the filter is already on. Then all paging state is reset to an empty
                // page 1 and that page is reloaded; because posts is empty, the response rebuilds
                // everything.
                if (viewState == VIEW_STATE_NORMAL && thread != null && posts != null) {
                    quotePid = 0;
                    if (authorId == 0) {
                        try {
                            authorId = thread.authorid;
                        } catch (NumberFormatException e) {
                            return;
                        }
                    } else {
                        authorId = 0;
                    }
                    // loadingBelow is set true together with hasMoreBelow, so loadMoreIfNeeded
                    // cannot fire a second request while this one is pending. The page picker and
                    // the sort switch use the same reset.
                    selectedPage = nextPage = currentPage = totalPage = 1;
                    hasMoreBelow = loadingBelow = true;
                    hasMoreAbove = loadingAbove = false;
                    posts.clear();
                    postIds.clear();
                    pageOffsets.clear();
                    adapter.clearPosts();
                    adapter.setBottomFooter(true, null, null);
                    adapter.setFooter(false, false, null, null);
                    layoutManager.scrollToPositionWithOffset(0, 0);
                    refreshViewState();
                    loadPage(nextPage);
                    MobclickAgent.onEvent(getContext(), authorId != 0 ? "帖子详情页_只看楼主" : "帖子详情页_取消只看楼主", new HashMap<String, String>() {{
                        put("tid", String.valueOf(threadId));
                    }});
                }
            }
        });
        collectButton = view.findViewById(R.id.thread_toolbar_collect);
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                commentView.hidePanel();
                if (viewState == VIEW_STATE_NORMAL && thread != null) {
                    if (!CurrentUserHolder.getCurrentUser().isLoggedIn()) {
                        startActivity(LoginManager.createLoginIntent(getActivity()));
                    } else {
                        // This only sends the request. favour_status and the button state change
                        // in the FavourEvent handler once the server confirms. The analytics label
                        // is chosen from the old status, so it names the action just requested.
                        if (thread.favour_status != 0){
                            ForumApi.favourThread(threadId, false);
                        }else{
                            ForumApi.favourThread(threadId, true);
                        }
                        refreshViewState();
                        MobclickAgent.onEvent(getContext(), thread.favour_status != 0 ? "帖子详情页_取消收藏" : "帖子详情页_收藏", new HashMap<String, String>() {{
                            put("tid", String.valueOf(threadId));
                        }});
                    }
                }
            }
        });
        moreButton = view.findViewById(R.id.thread_toolbar_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                if (viewState == VIEW_STATE_NORMAL) {
                    commentView.hidePanel();
                    showMoreMenu();
                    MobclickAgent.onEvent(getContext(), "帖子详情页_更多", new HashMap<String, String>() {{
                        put("tid", String.valueOf(threadId));
                    }});
                }
            }
        });

        commentView = (CommentView) view.findViewById(R.id.comment_view);
        commentView.setOnCommentListener(new CommentView.CommentListener() {
            @Override
            public void onComment () {
                // The progress dialog stays up until a reply result or a failed upload arrives. If
                // pictures are selected, they are uploaded first, and the upload callback feeds
                // the ImageUploadEvent handler, which then sends the reply with the returned
                // attachment ids. Without pictures, the reply goes out at once with no
                // attachments.
                if (!CurrentUserHolder.getCurrentUser().isLoggedIn()) {
                    startActivity(LoginManager.createLoginIntent(getActivity()));
                } else {
                    progressDialog = ProgressDialogFragment.newInstance();
                    progressDialog.show(getActivity());

                    ArrayList<ImageItem> selectedPicList = commentView.getSelectedPicList();
                    if (selectedPicList != null && selectedPicList.size() > 0) {
                        ForumApi.uploadImages(selectedPicList, new ForumApi.RequestCallback<ImageUploadEvent>() {
                            @Override
                            public void onResult (ImageUploadEvent event) {
                                onEventMainThread(event);
                            }
                        });
                    } else {
                        sendReply(null);
                    }
                    MobclickAgent.onEvent(getContext(), "帖子详情页_发送", new HashMap<String, String>() {{
                        put("tid", String.valueOf(threadId));
                    }});
                }
            }
        });
        commentView.setOnSelectPageListener(new CommentView.PageSelectListener() {
            @Override
            public void onSelectPage (int page) {
                // Jumps to the chosen page by dropping every loaded post and requesting that page
                // alone. pageOffsets is padded with page - 1 zeros for the earlier pages that are
                // not loaded; page 3 gives [0, 0] until the response arrives. Since posts is
                // empty, that response rebuilds the offsets anyway.
                if (viewState == VIEW_STATE_NORMAL && thread != null && posts != null) {
                    quotePid = 0;
                    selectedPage = nextPage = currentPage = page;
                    hasMoreBelow = loadingBelow = true;
                    hasMoreAbove = loadingAbove = false;
                    posts.clear();
                    postIds.clear();
                    pageOffsets.clear();
                    for (int i = 0; i < page - 1; i++)
                        pageOffsets.add(0);
                    adapter.clearPosts();
                    adapter.setBottomFooter(true, null, null);
                    adapter.setFooter(false, false, null, null);
                    layoutManager.scrollToPositionWithOffset(0, 0);
                    refreshViewState();
                    loadPage(nextPage);
                    MobclickAgent.onEvent(getContext(), "帖子详情页_跳页", new HashMap<String, String>() {{
                        put("tid", String.valueOf(threadId));
                    }});
                }
            }
        });

        return view;
    }

    /**
     * The comment text is read at send time, so text edited during an image upload is what gets
     * sent. forumId is the fid from the last successful thread load and stays 0 until a load
     * succeeds.
     */
    private void sendReply (final ArrayList<String> tempAttachments) {
        String text = commentView.getText().toString();
        ForumApi.sendReply(new SendReplyReq(text, forumId, threadId, tempAttachments));
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so each onEventMainThread handler
        // below only runs while the view exists.
        EventBus.getDefault().register(this);

        // Resets all paging state to a single page 1 and seeds quotePid from pid, so the first
        // request asks the server to jump to that post. posts, postIds and pageOffsets start as
        // null, which sends the first successful load into the full-replace branch.
        viewState = VIEW_STATE_LOADING;
        forumId = 0;
        quotePid = pid;
        authorId = 0;
        reverseOrder = false;
        selectedPage = nextPage = currentPage = totalPage = 1;
        hasMoreBelow = true;
        loadingBelow = false;
        hasMoreAbove = false;
        loadingAbove = false;
        thread = null;
        posts = null;
        postIds = null;
        pageOffsets = null;
        refreshViewState();
        loadPage(nextPage);
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                // 获取图片选择结果
                ArrayList<ImageItem> imageList = (ArrayList<ImageItem>) data.getSerializableExtra("selected_pic");
                commentView.setSelectedPics(imageList);
            }else if (requestCode == 1002) {
                // 获取选择好友结果
                GetFriendVar.FriendItem item = (GetFriendVar.FriendItem) data.getSerializableExtra("selected_friend");
                commentView.addFriend(item);
            }else if (requestCode == 1003) {
                viewState = VIEW_STATE_NORMAL;
                refreshViewState();
                int first=data==null?1:data.getIntExtra("first", 0);
                targetPid=data==null?0:data.getIntExtra("pid",0);
                if (first!=0){
                    jumpToPost =true;
                    requestPage(1, false, true);
                }else {
                    jumpToPost =false;
                    // If targetPid is not loaded, i ends at posts.size() and the page search
                    // clamps to the last loaded page. With pageOffsets [20, 40] and the post at
                    // index 25, k stops at 1 and page 2 is requested.
                    if (posts != null && targetPid>0) {
                        int i=0;
                        for (ViewThreadVar.ForumPost item : posts) {
                            if (item.pid==targetPid)
                                break;
                            i++;
                        }

                        int k;
                        for (k=0;k<pageOffsets.size() && i>=pageOffsets.get(k);k++){}
                        requestPage(Math.max(Math.min(k+1,pageOffsets.size()),1), false, true);
                    }
                }
            }
        }
    }

    //当前加载第几页
    private int selectedPage;
    //下一页第几页
    private int nextPage;
    //当前可视到第几页
    private int currentPage;
    //共多少页
    private int totalPage;
    //是否有下一页
    private boolean hasMoreBelow;
    //下一页是否正在加载中
    private boolean loadingBelow;
    //是否有上一页
    private boolean hasMoreAbove;
    //上一页是否正在加载中
    private boolean loadingAbove;

    //帖子id
    private int threadId;
    //forum id
    private int forumId;
    //关注pid, 如通过消息进入时
    private int quotePid;
    //作者id, 为0表示不限制
    private int authorId;
    //是否逆序
    private boolean reverseOrder;
    /**
     * Set from the activity result; it tells the loadAfterEdit branch whether to replace the
     * thread header as well as the post.
     */
    private boolean jumpToPost;
    /**
     * pid of the post that a loadAfterEdit response replaces; it is 0 when the result carried no
     * data.
     */
    private int targetPid;

    private static final int VIEW_STATE_LOADING = 1;
    private static final int VIEW_STATE_NORMAL = 2;
    private static final int VIEW_STATE_ERROR = 3;

    /**
     * Holds one of the three VIEW_STATE values. Paging and most toolbar actions only act in
     * VIEW_STATE_NORMAL.
     */
    private int viewState;

    /**
     * Header data from the last full-replace load, or from a jumpToPost reload; it is null until
     * the first success.
     */
    private ViewThreadVar.ForumThread thread;
    /**
     * All loaded posts in display order across the loaded pages. It is the same list object the
     * adapter reads through postData, so it is edited in place when pages are added.
     */
    private ArrayList<ViewThreadVar.ForumPost> posts;
    /**
     * pids already in posts. Prepend and append skip any post whose pid is here, which matters
     * when a page is loaded again.
     */
    private HashSet<Integer> postIds;
    //页码相应的位置
    private ArrayList<Integer> pageOffsets;

    private ThreadPostAdapter adapter;
    private ThreadPostAdapter.ThreadData postData;

    /**
     * Shown when a reply starts, and dismissed by the upload-failure handler or the reply-result
     * handler.
     */
    private ProgressDialogFragment progressDialog;

    /**
     * Starts a load below when the last adapter item, the bottom footer, is visible, and a load
     * above when position 0, the top footer, is visible; one call can start both. The loading
     * flags block a second request in the same direction until the LoadPostEvent handler clears
     * them. The load above asks for selectedPage - 1 without scrolling, which the handler treats
     * as the prepend case.
     */
    private void loadMoreIfNeeded () {
        if (hasMoreBelow && !loadingBelow && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
            quotePid = 0;
            loadingBelow = true;
            adapter.setBottomFooter(true, null, null);
            loadPage(nextPage);
        }

        if (hasMoreAbove && !loadingAbove && layoutManager.findFirstVisibleItemPosition() == 0) {
            quotePid = 0;
            loadingAbove = true;
            adapter.setFooter(true, true, null, null);
            loadPageOf(Math.max(selectedPage - 1, 1), false);
        }
    }

    /**
     * loadPage lets the response scroll the list, while loadPageOf leaves that choice to the
     * caller. Both pass false as the refresh flag; only onActivityResult passes true through
     * requestPage.
     */
    private void loadPage (int page) {
        loadPageOf(page, true);
    }

    private void loadPageOf (int page, boolean canScroll) {
        requestPage(page, canScroll, false);
    }

    /**
     * quotePid, authorId and reverseOrder travel with the request and come back in event.req. The
     * LoadPostEvent handler compares them with the current fields and drops responses that no
     * longer match.
     */
    private void requestPage (int page, boolean canScroll, boolean refresh) {
        ForumApi.viewThread(threadId, quotePid, authorId, reverseOrder, page, canScroll, refresh);
    }

    /**
     * pageOffsets[k] is the number of posts up to the end of page k + 1, with 0 for earlier pages
     * that are not loaded, so a post's page is one more than the number of offsets it has passed.
     * With [0, 20, 40] and first visible position 26 (post index 25), p stops at 2 and the page is
     * 3. The result is clamped to 1..pageOffsets.size(), and the comment bar is only refreshed
     * when the page changes.
     */
    private void updateCurrentPage () {
        // 当前显示到第几页
        int pos = Math.max(layoutManager.findFirstVisibleItemPosition() - 1, 0);
        int p = 0;
        while (p < pageOffsets.size() && pos >= pageOffsets.get(p))
            p++;
        int currentPage = Math.max(Math.min(p + 1, pageOffsets.size()), 1);
        if (this.currentPage != currentPage) {
            this.currentPage = currentPage;
            refreshViewState();
        }
    }

    /**
     * Two kinds of response arrive here. A loadAfterEdit response only swaps the post whose pid
     * equals targetPid for its copy in the new post list, redraws that one row and scrolls to it;
     * when jumpToPost is set, the thread header is replaced too. Every other response is a page
     * load.
     */
    public void onEventMainThread (LoadPostEvent event) {
        if (event.req.loadAfterEdit) {
            if (event.isSuccess() && posts != null && posts.size() > 0) {
                int i = 0;
                for (ViewThreadVar.ForumPost item : posts) {
                    if (item.pid == this.targetPid)
                        break;
                    i++;
                }
                // When targetPid is not loaded, i equals posts.size() and nothing changes. In this
                // branch pageOffsets and the paging flags are left as they are.
                if (i>=0 && i<posts.size()) {
                    for (ViewThreadVar.ForumPost item : event.rsp.Variables.postlist) {
                        if (item.pid == this.targetPid) {
                            posts.set(i, item);
                            break;
                        }
                    }
                    if (this.jumpToPost){
                        thread = event.rsp.Variables.thread;
                        postData.thread = thread;
                    }
                    postData.posts = posts;
                    adapter.refreshItem(i + 1);
                    layoutManager.scrollToPositionWithOffset(i+1, 0);
                }
            }
        } else {
            // Drops a response made for another thread, quote jump, author filter or sort order.
            // It also drops a page response that is neither the page above (selectedPage - 1, at
            // least 1) nor nextPage. This way a reply to a request sent before a reset cannot mix
            // into the new list.
            if (event.req.tid != threadId || event.req.quoteReplyNoticePid != quotePid
                    || event.req.author != authorId || event.req.reverseRead != reverseOrder
                    || (event.req.quoteReplyNoticePid == 0 && event.req.pageIndex!= Math.max(selectedPage-1,1)
                        && event.req.pageIndex != nextPage))
                return;

            // The refresh spinner is stopped for quote jumps and for page-above loads. When
            // selectedPage is 1 this compares against page 1, which is the page pull-to-refresh
            // asks for.
            if (event.req.quoteReplyNoticePid != 0 || event.req.pageIndex == Math.max(selectedPage - 1, 1))
                refreshLayout.setRefreshing(false);

            // A server message value of thread_nonexistence closes the whole activity. Any other
            // failure shows the error view on a first load, or puts a retry footer on the side
            // that failed once posts are shown.
            if (!event.isSuccess()) {
                if (event.rsp != null && event.rsp.Message != null && !TextUtils.isEmpty(event.rsp.Message.messagestr))
                    ToastUtil.makeText(getActivity(), event.rsp.Message.messagestr, Toast.LENGTH_SHORT).show();

                //处理一些特殊错误
                if (event.rsp!=null && event.rsp.Message!=null &&
                    "thread_nonexistence".equals(event.rsp.Message.messageval)){
                    getActivity().finish();
                }else if (viewState == VIEW_STATE_LOADING) {
                    viewState = VIEW_STATE_ERROR;
                    refreshViewState();
                } else if (viewState == VIEW_STATE_NORMAL) {
                    // A failed page-above load turns the top footer into a retry button, and any
                    // other failure is treated as a failed load below. Clearing hasMore stops
                    // loadMoreIfNeeded from repeating the failing request on every scroll until
                    // retry is tapped.
                    if (selectedPage>1 && event.req.pageIndex==(selectedPage-1)){
                        hasMoreAbove = false;
                        loadingAbove = false;
                        adapter.setFooter(true, false, getString(R.string.load_retry), new View.OnClickListener() {
                            @Override
                            public void onClick (View v) {
                                loadingAbove = true;
                                adapter.setFooter(true, true, null, null);
                                loadPageOf(Math.max(selectedPage - 1, 1), false);
                            }
                        });
                    }else {
                        hasMoreBelow = false;
                        loadingBelow = false;
                        adapter.setBottomFooter(false, getString(R.string.load_retry), new View.OnClickListener() {
                            @Override
                            public void onClick (View v) {
                                loadingBelow = true;
                                adapter.setBottomFooter(true, null, null);
                                loadPage(nextPage);
                            }
                        });
                    }

                    refreshViewState();
                }
            } else {
                viewState = VIEW_STATE_NORMAL;
                // forumId is updated from every successful response and is later used when sending
                // replies.
                forumId = event.rsp.Variables.fid;

                int page;
                // For a quote jump the server picks the page, so the page comes from
                // jump_quote_reply_current_page rather than from the request.
                if (event.req.quoteReplyNoticePid!=0)
                    page=event.rsp.Variables.jump_quote_reply_current_page;
                else
                    page=event.req.pageIndex;
                totalPage = event.rsp.Variables.totalpage;
                // Full replace happens for the first page while selectedPage is 1, for any quote
                // jump, and for an empty list after a reset. The list, the id set and the offsets
                // are rebuilt for this one page; page 3 with 20 posts gives pageOffsets [0, 0,
                // 20]. nextPage is clamped to totalPage, so on the last page it points back at
                // that same page.
                if ((page == 1 && selectedPage ==1) || event.req.quoteReplyNoticePid!=0 || posts == null ||  posts.size() == 0) {
                    thread = event.rsp.Variables.thread;
                    posts = new ArrayList<>();
                    postIds = new HashSet<>();
                    if (event.rsp.Variables.postlist != null) {
                        posts.addAll(event.rsp.Variables.postlist);
                        for (ViewThreadVar.ForumPost item : event.rsp.Variables.postlist)
                            postIds.add(item.pid);
                    }

                    selectedPage = page;
                    nextPage = Math.min(page + 1, totalPage);
                    currentPage = page;

                    pageOffsets = new ArrayList<>();
                    for (int i = 0; i < page - 1; i++)
                        pageOffsets.add(0);
                    pageOffsets.add(posts.size());

                    postData.thread = thread;
                    postData.posts = posts;
                    adapter.clearPosts();

                    // Keeps the first visible row and its pixel offset, so reloading page 1 does
                    // not jump the list. A position below 1 means the top footer or nothing was
                    // visible, and the list then starts at the first post. A quote jump instead
                    // scrolls its post to the top when that post is in this page.
                    int scrollPosition = layoutManager.findFirstVisibleItemPosition();
                    int top;
                    if (scrollPosition < 1) {
                        scrollPosition = 1;
                        top = 0;
                    } else {
                        top = layoutManager.getChildCount() > 0 ? layoutManager.getChildAt(0).getTop() : 0;
                    }

                    if (event.req.quoteReplyNoticePid != 0) {
                        int i = 0;
                        while (i < posts.size() && posts.get(i).pid != event.req.quoteReplyNoticePid)
                            i++;
                        if (i < posts.size()) {
                            scrollPosition = i + 1;
                            top = 0;
                        }
                    }
                    layoutManager.scrollToPositionWithOffset(scrollPosition, top);

                    // Once layout has settled, checks whether a footer is already visible, so a
                    // page shorter than the screen keeps loading without a scroll.
                    recyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run () {
                            loadMoreIfNeeded();
                        }
                    }, animDuration);
                } else if (page == selectedPage - 1) {
                    int count = 0;
                    if (event.rsp.Variables.postlist != null) {
                        ArrayList<ViewThreadVar.ForumPost> newPosts = new ArrayList<>();
                        for (ViewThreadVar.ForumPost item : event.rsp.Variables.postlist) {
                            if (postIds.add(item.pid))
                                newPosts.add(item);
                        }
                        count = newPosts.size();
                        if (newPosts.size() > 0) {
                            posts.addAll(0, newPosts);
                            // 插入到顶部后，保持原先可见的位置不变
                            int top = layoutManager.getChildAt(1).getTop();
                            adapter.insertItems(1, newPosts.size());
                            layoutManager.scrollToPositionWithOffset(newPosts.size()+1, top);

                        }
                    }

                    selectedPage = page;

                    for (int i = page - 1; i < pageOffsets.size(); i++)
                        pageOffsets.set(i, pageOffsets.get(i) + count);
                } else {
                    // Appends after the last post, skipping duplicate pids; duplicates occur when
                    // the last page is requested again to fetch new replies. pageOffsets is cut
                    // back to this page and its entry is set to the new total. For example, [20,
                    // 40] with page 2 reloaded and 5 new posts becomes [20, 45], while [20, 40]
                    // plus a first load of page 3 with 20 posts becomes [20, 40, 60].
                    int itemCount = posts.size();
                    if (event.rsp.Variables.postlist != null) {
                        for (ViewThreadVar.ForumPost item : event.rsp.Variables.postlist) {
                            if (postIds.add(item.pid))
                                posts.add(item);
                        }
                        if (posts.size() - itemCount > 0)
                            adapter.insertItems(itemCount + 1, posts.size() - itemCount);
                    }

                    nextPage = Math.min(page + 1, totalPage);

                    if (page - 1 < pageOffsets.size()) {
                        for (int i = pageOffsets.size() - 1; i >= page; i--)
                            pageOffsets.remove(i);
                        pageOffsets.set(page - 1, posts.size());
                    } else {
                        pageOffsets.add(posts.size());
                    }
                }

                // A response for selectedPage ends loading above. The top footer is shown, and
                // more can be loaded above, only while earlier pages exist.
                if (page == selectedPage) {
                    loadingAbove = false;
                    hasMoreAbove = selectedPage > 1;
                    adapter.setFooter(selectedPage > 1, false, null, null);
                }

                // The load below is finished when this page's successor, clamped to totalPage,
                // equals nextPage. More is available while fewer pages are loaded than totalPage.
                // Once all are loaded, reverse order shows an all-loaded footer; forward order
                // shows a footer whose tap requests nextPage (now the last page) again after
                // animDuration, to pick up replies added at the end.
                if (Math.min(page + 1, totalPage) == nextPage) {
                    loadingBelow = false;
                    if (pageOffsets.size() < totalPage) {
                        hasMoreBelow = true;
                        adapter.setBottomFooter(false, null, null);
                    } else {
                        hasMoreBelow = false;
                        if (reverseOrder) {
                            adapter.setBottomFooter(false, getString(R.string.all_loaded), null);
                        } else {
                            adapter.setBottomFooter(false, getString(R.string.no_more_data), new View.OnClickListener() {
                                @Override
                                public void onClick (View v) {
                                    loadingBelow = true;
                                    adapter.setBottomFooter(true, null, null);
                                    recyclerView.postDelayed(new Runnable() {
                                        @Override
                                        public void run () {
                                            loadPage(nextPage);
                                        }
                                    }, animDuration);
                                }
                            });
                        }
                    }
                }

                refreshViewState();
            }
        }
    }

    /**
     * Continues a reply after the image upload started in onComment. On success the reply is sent
     * with the uploaded attachment ids; on failure the progress dialog is dismissed and a toast
     * shows the server message or a generic failure text.
     */
    public void onEventMainThread (ImageUploadEvent event) {
        if (event.success) {
            sendReply(event.uploadedAids);
        } else {
            if (progressDialog != null)
                progressDialog.dismiss();
            if (event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
                ToastUtil.makeText(getActivity(), event.rsp.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
            } else {
                ToastUtil.makeText(getActivity(), "回复失败", R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The dialog is dismissed for any reply result, but toasts and reloads only happen for this
     * thread. After a successful reply the comment box is cleared. A one-page thread then reloads
     * nextPage, which is page 1, without scrolling so the new reply shows up; longer threads are
     * not reloaded.
     */
    public void onEventMainThread (ReplyResultEvent event) {
        if (progressDialog != null)
            progressDialog.dismiss();
        if (event.req.tid == threadId) {
            if (!event.isSuccess()) {
                if (event.rsp != null && event.rsp.Message != null && event.rsp.Message.messagestr != null) {
                    ToastUtil.makeText(getActivity(), event.rsp.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                } else if (event.error != null) {
                    ToastUtil.makeText(getActivity(), "回复失败", R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                }
            } else {
                ToastUtil.makeText(getActivity(), "回复成功", R.drawable.pic_success, Toast.LENGTH_SHORT).show();
                commentView.clear();
                if (totalPage == 1)
                    loadPageOf(nextPage, false);
            }
        }
    }


    /**
     * favour_status and the collect button only change here, after the server confirms; a failure
     * leaves favour_status untouched.
     */
    public void onEventMainThread(FavourEvent event) {
        if (event.request.tid == threadId) {
            if (!event.isSuccess()) {
                if (event.response != null && event.response.Message != null && event.response.Message.messagestr != null) {
                    ToastUtil.makeText(getActivity(), event.response.Message.messagestr, R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                } else if (event.error != null) {
                    ToastUtil.makeText(getActivity(), event.request.favor ? "收藏失败" : "取消收藏失败", R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                }
            } else {
                ToastUtil.makeText(getActivity(), event.request.favor ? "收藏成功" : "取消收藏成功", R.drawable.pic_success, Toast.LENGTH_SHORT).show();
                thread.favour_status = event.request.favor?1:0;
                refreshViewState();
            }
        }
    }

    /**
     * A successful like marks that post in the adapter. A failure only shows a toast for
     * non-silent requests while this fragment is resumed and visible.
     */
    public void onEventMainThread (LikePostEvent event) {
        if (getActivity() != null && event.request.tid == threadId) {
            if (event.isSuccess()) {
                adapter.addRecommend(event.request.pid);
            } else if (!event.isSilent() && isResumed() && isVisible()) {
                ToastUtil.makeText(getActivity(), "点赞失败", R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The report outcome is shown only for this thread and only while the fragment is attached to
     * an activity.
     */
    public void onEventMainThread(ReportThreadEvent event){
        if (getActivity()!=null && event.req.tid==threadId) {
            if (event.isSuccess())
                ToastUtil.makeText(getActivity(), "举报成功", R.drawable.pic_success, Toast.LENGTH_SHORT).show();
            else
                ToastUtil.makeText(getActivity(), "举报失败", R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Maps viewState onto the state view and the content visibility. In the normal state,
     * pull-to-refresh is enabled only while the list starts at page 1, because a refresh reloads
     * page 1 and replaces the whole list.
     */
    private void refreshViewState () {
        switch (viewState) {
            case VIEW_STATE_LOADING:
                loadStateView.setState(1);
                contentView.setVisibility(View.GONE);
                break;
            case VIEW_STATE_NORMAL:
                loadStateView.setState(2);
                contentView.setVisibility(View.VISIBLE);
                refreshLayout.setEnabled(selectedPage==1);
                updateToolbarState();
                break;
            case VIEW_STATE_ERROR:
                loadStateView.setState(4);
                contentView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Passes currentPage and totalPage to the comment bar's page display, and marks the author and
     * collect buttons from the current filter and favour status.
     */
    private void updateToolbarState () {
        commentView.setPageInfo(currentPage, totalPage);
        authorButton.setSelected(authorId != 0);
        collectButton.setSelected(thread != null && thread.favour_status != 0);
    }

    private void showMoreMenu () {
        if (moreMenu != null)
            moreMenu.dismiss();
        // The sort switch clears quotePid and resets to an empty page 1 the same way the author
        // toggle does, so the reloaded first page takes the full-replace branch.
        moreMenu = new MoreMenu(getActivity(), !reverseOrder, new MoreMenu.MoreMenuListener() {
            @Override
            public void onItemClick (int id) {
                moreMenu.dismiss();
                // 1: 切换排序, 2: 分享
                switch (id) {
                    case 1:
                        if (posts != null) {
                            quotePid = 0;
                            reverseOrder = !reverseOrder;
                            selectedPage = nextPage = currentPage = 1;
                            hasMoreBelow = loadingBelow = true;
                            hasMoreAbove = loadingAbove = false;
                            posts.clear();
                            postIds.clear();
                            pageOffsets.clear();
                            adapter.clearPosts();
                            adapter.setBottomFooter(true, null, null);
                            adapter.setFooter(false, false, null, null);
                            layoutManager.scrollToPositionWithOffset(0, 0);
                            refreshViewState();
                            loadPage(nextPage);
                            MobclickAgent.onEvent(getContext(), reverseOrder ? "帖子详情页_倒序查看" : "帖子详情页_顺序查看", new HashMap<String, String>() {{
                                put("tid", String.valueOf(threadId));
                            }});
                        }
                        break;
                    case 2:
                        shareThread();
                        MobclickAgent.onEvent(getContext(), "帖子详情页_分享", new HashMap<String, String>() {{
                            put("tid", String.valueOf(threadId));
                        }});
                        break;
                }
            }
        }, null);
        moreMenu.show(moreButton);
    }

    /**
     * Builds the share link by formatting AppConfig.THREAD_SHARE_URL with the thread's tid, and
     * passes the thread subject as the title along with an empty second text.
     */
    private void shareThread () {
        String title = thread.subject;
        String shareUrl = String.format(AppConfig.THREAD_SHARE_URL, thread.tid);
        ShareActivity.start(getActivity(), title, "", shareUrl, null);
    }

}
