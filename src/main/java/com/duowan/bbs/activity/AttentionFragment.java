/*
 * Shows one forum's thread list under a collapsing header: either a fixed forum passed by fid, or,
 * when that fid is 0, a forum picked from the user's attention list. Requests go out through
 * ForumApi, and results come back as EventBus events handled by the onEventMainThread methods.
 * Those handlers fill the shared lists, adapters and the forum, prestige and filter fields, then
 * call applyLoadState. applyLoadState and updateScrollLayout redraw the header, filter bar and
 * toolbar from that state and from scrollOffset. The view must exist before resetState or any
 * event handler runs, since each of them touches views and adapters.
 */
package com.duowan.bbs.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.SettingsPrefs;
import com.duowan.bbs.adapter.HotThreadListAdapter;
import com.duowan.bbs.adapter.NewsListAdapter;
import com.duowan.bbs.adapter.ThreadListAdapter;
import com.duowan.bbs.adapter.VideoListAdapter;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.comm.ForumDisplayNewsVar;
import com.duowan.bbs.comm.ForumDisplayVar;
import com.duowan.bbs.comm.ForumDisplayVideosVar;
import com.duowan.bbs.comm.GetAttentionListVar;
import com.duowan.bbs.config.AppConfig;
import com.duowan.bbs.event.AttentionResultEvent;
import com.duowan.bbs.event.ForumListEvent;
import com.duowan.bbs.event.NewsListEvent;
import com.duowan.bbs.event.SignResultEvent;
import com.duowan.bbs.event.ThreadListEvent;
import com.duowan.bbs.event.UnreadCountEvent;
import com.duowan.bbs.event.UserInfoEvent;
import com.duowan.bbs.event.VideoListEvent;
import com.duowan.bbs.login.CurrentUserHolder;
import com.duowan.bbs.login.LoginManager;
import com.duowan.bbs.login.UserChangedEvent;
import com.duowan.bbs.util.AvatarUrl;
import com.duowan.bbs.widget.AttentionFilterView;
import com.duowan.bbs.widget.AttentionSwipeRefreshLayout;
import com.duowan.bbs.widget.LoadDataStateView;
import com.duowan.bbs.widget.SwipeBackView;
import com.duowan.bbs.widget.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Behaves differently under AttentionActivity, which gains swipe-back and a visible back button,
 * and under MainActivity, whose tab bar and tip view it controls.
 */
public class AttentionFragment extends BaseFragment {
    
    /**
     * Drawables for prestige levels 1 to 15. updateHeader picks index plevel - 1, clamped to 0, so
     * a level of 0 or below shows the first icon.
     */
    private final Integer[] levelIcons = { R.drawable.ico_1, R.drawable.ico_2, R.drawable.ico_3,
            R.drawable.ico_4, R.drawable.ico_5, R.drawable.ico_6, R.drawable.ico_7,
            R.drawable.ico_8, R.drawable.ico_9, R.drawable.ico_10, R.drawable.ico_11,
            R.drawable.ico_12, R.drawable.ico_13, R.drawable.ico_14, R.drawable.ico_15 };
    
    /**
     * Forum id from the arguments. A value of 0 selects attention mode: the forum comes from the
     * attention list, the picker and tip are used, and a user change reloads. Any other value pins
     * the fragment to that forum, though fid may still move to a subforum.
     */
    private int initialFid;
    
    private AttentionSwipeRefreshLayout refreshLayout;
    private LoadDataStateView loadDataStateView;
    
    private View tipView;
    
    private RecyclerView recyclerView;
    
    private LinearLayoutManager layoutManager;
    /**
     * How far the list has scrolled past its top padding, in pixels, computed in onScrolled; 0
     * means at the top. It drives header collapse, filter position, toolbar fade and whether
     * pull-to-refresh may start.
     */
    private int scrollOffset;
    
    private ThreadListAdapter threadAdapter;
    private HotThreadListAdapter hotThreadAdapter;
    private NewsListAdapter newsAdapter;
    private VideoListAdapter videoAdapter;
    
    private View headerImageContainer;
    private SimpleDraweeView headerImage;
    
    private View headerInfo;
    private SimpleDraweeView headerIcon;
    private TextView headerAttentionCount;
    private TextView headerPostCount;
    private View headerAttentionButton;
    private View headerLevelView;
    private TextView headerLevelText;
    private ProgressBar headerLevelProgress;
    private View signCalendarView;
    private View calendarButton;
    private View signButton;
    private TextView signText;
    
    private View userInfoView;
    private SimpleDraweeView userAvatar;
    private TextView usernameView;
    private ImageView newMessageIcon;
    
    private AttentionFilterView filterView;
    private View backToTopView;
    private View toolbarView;
    private View toolbarBackButton;
    private TextView toolbarTitle;
    private View toolbarSearchButton;
    private View composeButton;
    
    private ForumSelectPopup forumSelectPopup;
    private FilterPopup subForumPopup;
    private FilterPopup moreFilterPopup;
    
    /**
     * Forum chosen from the attention list and kept across list reloads. fid can differ from it
     * after a subforum pick or a subforum-only redirect.
     */
    private int selectedForumId;
    private String forumName;
    /**
     * Forum whose content is shown and sent in every request. The thread, news and video handlers
     * drop results for any other fid.
     */
    private int fid;
    /**
     * Visible tab, only ever 1 to 4. Tabs 5 and 6 open popups and never become selected.
     */
    private int selectedTab;
    private int threadTypeId;
    private boolean digestOnly;
    private boolean recommendOnly;
    private boolean orderBySubject;
    /**
     * Next thread page to request. Starts at 1 and advances after each successful page, so after
     * page 1 arrives it is 2 and the next loadData asks for page 2.
     */
    private int pageIndex;
    /**
     * Set while a page request is pending, so the idle-scroll check does not issue a second
     * load-more. Cleared when the thread list result arrives.
     */
    private boolean loadingMore;
    private ArrayList<GetAttentionListVar.AttentionForum> attentionForums;
    private ForumDisplayVar.Forum forum;
    private ArrayList<ForumDisplayVar.SubListItem> subForums;
    private ForumDisplayVar.ThreadTypes threadTypes;
    private ForumDisplayVar.Prestige prestige;
    private ArrayList<ForumDisplayVar.ForumThread> threads = new ArrayList<>();
    /**
     * Thread ids already in threads. Used to skip duplicates when a later page repeats threads
     * that shifted between requests.
     */
    private HashSet<Integer> threadIds = new HashSet<>();
    private ArrayList<ForumDisplayVar.ForumTopHotThreadItem> hotThreads = new ArrayList<>();
    /**
     * Both flags are set from page 1 of the thread list and decide whether the news and video tabs
     * are visible.
     */
    private boolean hasNews;
    private ArrayList<ForumDisplayNewsVar.NewsItem> newsItems = new ArrayList<>();
    private boolean hasVideos;
    private ArrayList<ForumDisplayVideosVar.VideosItem> videoItems = new ArrayList<>();
    /**
     * Running prestige progress animation. It is ended before a new one starts, so two never drive
     * the bar at once.
     */
    private AnimatorSet progressAnimator;
    
    /**
     * Scaled platform thresholds. Scrolls smaller than touchSlop do not toggle the tab bar, and
     * minFlingVelocity is the speed the back-to-top tip requires.
     */
    private int touchSlop;
    private int minFlingVelocity;
    private BackToTopScrollListener scrollListener;
    
    // Tabs: 1 all threads, 2 24h hot, 3 videos, 4 news, 5 sub forums, 6 more filters
    private AttentionFilterView.FilterListener filterListener = new AttentionFilterView.FilterListener() {
        @Override
        public void onTabSelected(int tab) {
            switch (tab) {
            case 1:
                // Re-selecting the current tab scrolls the list back to the top, then falls through
                if (forum != null && selectedTab == tab) {
                    scrollOffset = 0;
                    recyclerView.scrollToPosition(0);
                    // Re-applying the current state rebinds the adapter and repositions the header
                    // for the new zero offset.
                    applyLoadState(loadDataStateView.getLoadDataState());
                }
                
            // Shared by tabs 1 and 2. On a re-select of tab 1 the condition below is false, so
            // only a real switch to tab 1 or 2 logs the event and changes selectedTab. Both tabs
            // reuse data that came with page 1, so no request is made.
            case 2:
                if (forum != null && selectedTab != tab) {
                    if (tab == 1) {
                        // Logs a Umeng analytics event carrying the forum id; the other cases do
                        // the same under their own event names.
                        MobclickAgent.onEvent(getContext(), "帖子列表页_全部帖子", new HashMap<String, String>() {{
                            put("fid", String.valueOf(fid));
                        }});
                    } else {
                        MobclickAgent.onEvent(getContext(), "帖子列表页_24h热帖", new HashMap<String, String>() {{
                            put("fid", String.valueOf(fid));
                        }});
                    }
                    selectedTab = tab;
                    scrollOffset = 0;
                    applyLoadState(loadDataStateView.getLoadDataState());
                }
                break;
                
            case 3:
                if (forum != null && selectedTab != tab) {
                    MobclickAgent.onEvent(getContext(), "帖子列表页_视频", new HashMap<String, String>() {{
                        put("fid", String.valueOf(fid));
                    }});
                    selectedTab = tab;
                    scrollOffset = 0;
                    // Videos load only on first open for this forum. A forum change clears
                    // videoItems, so the next open fetches again; pull-to-refresh goes through
                    // reloadCurrentTab instead.
                    if (videoItems.size() == 0) {
                        videoAdapter.setLoading(true, null);
                        ForumApi.getVideoList(fid, true);
                    }
                    applyLoadState(loadDataStateView.getLoadDataState());
                }
                break;
                
            case 4:
                if (forum != null && selectedTab != tab) {
                    MobclickAgent.onEvent(getContext(), "帖子列表页_新闻", new HashMap<String, String>() {{
                        put("fid", String.valueOf(fid));
                    }});
                    selectedTab = tab;
                    scrollOffset = 0;
                    // Same lazy loading as the video tab, applied to news.
                    if (newsItems.size() == 0) {
                        newsAdapter.setLoading(true, null);
                        ForumApi.getNewsList(fid, true);
                    }
                    applyLoadState(loadDataStateView.getLoadDataState());
                }
                break;
                
            case 5:
                MobclickAgent.onEvent(getContext(), "帖子列表页_子版块", new HashMap<String, String>() {{
                    put("fid", String.valueOf(fid));
                }});
                // The picker returns without showing anything when the forum has no subforums.
                showSubForumPicker();
                break;
                
            case 6:
                MobclickAgent.onEvent(getContext(), "帖子列表页_筛选", new HashMap<String, String>() {{
                    put("fid", String.valueOf(fid));
                }});
                // Does nothing until page 1 has set forum.
                showFilterMenu();
                break;
            }
        }
    };
    
    /**
     * Attention-mode instance: fid 0 makes the forum come from the user's attention list.
     */
    public static AttentionFragment newInstance() {
        return newInstanceForFid(0);
    }
    
    /**
     * Stores fid in the arguments so it survives re-creation; onAttach reads it back.
     */
    public static AttentionFragment newInstanceForFid(int fid) {
        AttentionFragment fragment = new AttentionFragment();
        Bundle args = new Bundle();
        args.putInt("fid", fid);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        
        // Read here so initialFid is set before onCreateView uses it.
        initialFid = getArguments().getInt("fid");
        
        ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attention, container, false);
        // Only AttentionActivity gets swipe-back closing. The cast assumes the layout root is a
        // SwipeBackView.
        if (getActivity() instanceof AttentionActivity) {
            ((SwipeBackView) view).setOnSwipeBackListener(new SwipeBackView.SwipeBackListener() {
                @Override
                public void onSwipeBack() {
                    getActivity().finish();
                }
            });
        }
        
        refreshLayout = (AttentionSwipeRefreshLayout) view.findViewById(R.id.attention_container);
        // Reports the list as able to scroll up, which blocks the pull gesture, only while the
        // list is shown (state 2) and scrollOffset is non-zero. In other states applyLoadState has
        // already disabled the layout.
        refreshLayout.setCanChildScrollUpHandler(new AttentionSwipeRefreshLayout.CanScrollUpHandler() {
            @Override
            public boolean canChildScrollUp() {
                return loadDataStateView.getLoadDataState() == 2
                        && scrollOffset != 0;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads only the visible tab's data. The spinner is stopped by the page-1
                // thread, news or video event.
                reloadCurrentTab();
            }
        });
        
        loadDataStateView = (LoadDataStateView) view.findViewById(R.id.load_data_state_view);
        loadDataStateView.setOnRetryListener(new LoadDataStateView.RetryListener() {
            @Override
            public void onRetry() {
                // Retry repeats loadData, which in attention mode fetches the attention list again
                // while it is still empty.
                loadData();
            }
        });
        
        tipView = view.findViewById(R.id.tip_view);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing also stores a preference, so showTipIfNeeded never shows the tip
                // again.
                dismissTip();
            }
        });
        
        recyclerView = (RecyclerView) view.findViewById(R.id.attention_recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Handles load-more, tab bar hiding and scrollOffset. A second listener,
        // BackToTopScrollListener, handles the back-to-top tip.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Load-more applies only to tab 1, the paged thread list. selectedTab is never
                    // 5 or 6, so excluding 2, 3 and 4 leaves tab 1 alone.
                    if (forum != null
                            && !loadingMore
                            && selectedTab != 2
                            && selectedTab != 4
                            && selectedTab != 3) {
                        // Fires when the last visible position reaches the adapter's final item,
                        // e.g. position 19 of 20 items. loadingMore blocks a second request until
                        // the result arrives.
                        if (layoutManager.findLastVisibleItemPosition() >= threadAdapter
                                .getItemCount() - 1) {
                            loadingMore = true;
                            threadAdapter.setLoading(true, null);
                            loadData();
                        }
                    }
                }
            }
            
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy != 0) {
                    // Moves smaller than touchSlop are ignored. Scrolling toward the top (dy < 0)
                    // shows the tab bar; scrolling down hides it.
                    if (Math.abs(dy) >= touchSlop) {
                        setTabBarShown(dy < 0, true);
                    }
                    
                    // While the first item is still laid out, the offset is padding minus its top,
                    // e.g. padding 400 and top 350 give 50. Once that item has scrolled off, the
                    // offset is held at paddingTop.
                    if (layoutManager.getPosition(layoutManager.getChildAt(0)) == 0) {
                        scrollOffset = recyclerView.getPaddingTop() - layoutManager.getChildAt(0).getTop();
                    } else {
                        scrollOffset = recyclerView.getPaddingTop();
                    }
                    updateScrollLayout();
                }
            }
        });
        scrollListener = new BackToTopScrollListener();
        recyclerView.addOnScrollListener(scrollListener);
        
        // Adapters are built once over the shared lists and swapped into the RecyclerView by
        // updateHeader as the tab changes. Handlers mutate the lists and then notify.
        threadAdapter = new ThreadListAdapter(getActivity(), threads, new ThreadListAdapter.ThreadClickListener() {
            @Override
            public void onItemClick(int position) {
                // Reads the thread id at the clicked position, opens the thread, and logs both the
                // forum and thread ids.
                final int tid = threadAdapter.getItem(position).tid;
                ThreadActivity.start(getActivity(), tid);
                MobclickAgent.onEvent(getContext(), "帖子列表页_全部帖子_帖子", new HashMap<String, String>() {{
                    put("fid", String.valueOf(fid));
                    put("tid", String.valueOf(tid));
                }});
            }
        });
        
        hotThreadAdapter = new HotThreadListAdapter(getActivity(), hotThreads,
                new HotThreadListAdapter.HotThreadClickListener() {
            @Override
            public void onItemClick(int position) {
                final int tid = hotThreadAdapter.getItem(position).tid;
                ThreadActivity.start(getActivity(), tid);
                MobclickAgent.onEvent(getContext(), "帖子列表页_24h热帖_帖子", new HashMap<String, String>() {{
                    put("fid", String.valueOf(fid));
                    put("tid", String.valueOf(tid));
                }});
            }
        });
        
        newsAdapter = new NewsListAdapter(getActivity(), newsItems, new NewsListAdapter.NewsClickListener() {
            @Override
            public void onItemClick(int position) {
                // News items open their link in the in-app web view; the link is logged along with
                // the fid.
                final String link = newsAdapter.getItem(position).link;
                WebActivity.start(getActivity(), link, null);
                MobclickAgent.onEvent(getContext(), "帖子列表页_新闻_文章", new HashMap<String, String>() {{
                    put("fid", String.valueOf(fid));
                    put("link", link);
                }});
            }
        });
        
        videoAdapter = new VideoListAdapter(getActivity(), videoItems, new VideoListAdapter.VideoClickListener() {
            @Override
            public void onItemClick(int position) {
                final String url = videoAdapter.getItem(position).url;
                WebActivity.start(getActivity(), url, null);
                MobclickAgent.onEvent(getContext(), "帖子列表页_视频_视频", new HashMap<String, String>() {{
                    put("fid", String.valueOf(fid));
                    put("url", url);
                }});
            }
        });
        
        headerImageContainer = view.findViewById(R.id.attention_header_image_container);
        headerImage = (SimpleDraweeView) view.findViewById(R.id.attention_header_image);
        
        headerInfo = view.findViewById(R.id.attention_header_info);
        headerIcon = (SimpleDraweeView) view.findViewById(R.id.attention_header_icon);
        headerAttentionCount = (TextView) view.findViewById(R.id.attention_header_attention_count);
        headerPostCount = (TextView) view.findViewById(R.id.attention_header_post_count);
        headerAttentionButton = view.findViewById(R.id.attention_header_attention);
        headerLevelView = view.findViewById(R.id.attention_header_level);
        headerLevelText = (TextView) view.findViewById(R.id.attention_header_level_text);
        headerLevelProgress = (ProgressBar) view.findViewById(R.id.attention_header_level_progress_bar);
        signCalendarView = view.findViewById(R.id.attention_header_sign_calendar);
        calendarButton = view.findViewById(R.id.attention_header_calendar);
        signButton = view.findViewById(R.id.attention_header_sign);
        signText = (TextView) view.findViewById(R.id.attention_header_sign_text);
        
        userInfoView = view.findViewById(R.id.attention_user_info);
        userAvatar = (SimpleDraweeView) view.findViewById(R.id.attention_user_avatar);
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCenterActivity.start(getActivity(), 0);
            }
        });
        usernameView = (TextView) view.findViewById(R.id.attention_username);
        newMessageIcon = (ImageView) view.findViewById(R.id.iv_new_message);
        
        // Follows the current forum; the outcome arrives as an AttentionResultEvent. Ignored until
        // page 1 has set forum.
        headerAttentionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forum != null) {
                    ForumApi.addAttention(new int[] { fid });
                    MobclickAgent.onEvent(getContext(), "帖子列表页_关注", new HashMap<String, String>() {{
                        put("fid", String.valueOf(fid));
                    }});
                }
            }
        });
        
        // Signs in to the current forum. The SignResultEvent handler then updates prestige and the
        // sign button.
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (forum != null) {
                    ForumApi.sign(fid);
                    MobclickAgent.onEvent(getContext(), "帖子列表页_签到", new HashMap<String, String>() {{
                        put("fid", String.valueOf(fid));
                    }});
                }
            }
        });
        
        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(getActivity(), AppConfig.SIGN_CALENDAR_URL,
                        getString(R.string.sign_calendar));
                // One second after opening the calendar page, asks a MainActivity host to show its
                // tip view; other hosts skip this.
                calendarButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).showTipView();
                        }
                    }
                }, 1000);
            }
        });
        
        filterView = (AttentionFilterView) view.findViewById(R.id.attention_filter);
        filterView.setListener(filterListener);
        
        backToTopView = view.findViewById(R.id.attention_tips_back_to_top);
        
        toolbarView = view.findViewById(R.id.attention_toolbar);
        toolbarBackButton = view.findViewById(R.id.attention_toolbar_back);
        toolbarBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        toolbarTitle = (TextView) view.findViewById(R.id.attention_toolbar_title);
        // In a fixed-forum instance attentionForums stays null, so the picker returns without
        // showing anything.
        toolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForumPicker();
            }
        });
        toolbarSearchButton = view.findViewById(R.id.attention_toolbar_search);
        toolbarSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(getActivity());
                MobclickAgent.onEvent(getContext(), "帖子列表页_搜索", new HashMap<String, String>() {{
                    put("fid", String.valueOf(fid));
                }});
            }
        });
        
        composeButton = view.findViewById(R.id.attention_compose);
        composeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the forum's thread types, if any, with the current type filter as the
                // preselected type. Without types, null and false are passed.
                if (forum != null) {
                    if (threadTypes != null) {
                        ComposeThreadActivity.startNewThread(getActivity(), fid, threadTypeId,
                                threadTypes.types, threadTypes.required);
                    } else {
                        ComposeThreadActivity.startNewThread(getActivity(), fid, threadTypeId,
                                null, false);
                    }
                    MobclickAgent.onEvent(getContext(), "帖子列表页_发帖", new HashMap<String, String>() {{
                        put("fid", String.valueOf(fid));
                    }});
                }
            }
        });
        
        // Fixed-forum instance: the back button appears only under AttentionActivity and the title
        // drawables are cleared. The compose button is lowered by one tab height, the same margin
        // setTabBarShown uses for a hidden tab bar.
        if (initialFid != 0) {
            if (getActivity() instanceof AttentionActivity) {
                toolbarBackButton.setVisibility(View.VISIBLE);
            }
            toolbarTitle.setCompoundDrawables(null, null, null, null);
            int composeDefaultMarginBottom = getResources().getDimensionPixelOffset(
                    R.dimen.post_compose_margin_bottom);
            int tabHeight = getResources().getDimensionPixelOffset(R.dimen.main_tab_height);
            FrameLayout.LayoutParams composeLp = (FrameLayout.LayoutParams) composeButton.getLayoutParams();
            composeLp.bottomMargin = composeDefaultMarginBottom - tabHeight;
            composeButton.setLayoutParams(composeLp);
        }
        
        FrameLayout.LayoutParams filterLp = (FrameLayout.LayoutParams) filterView.getLayoutParams();
        // Two header layouts. With the user header, the list's top padding leaves room for the
        // header image plus the filter bar, and the filter sits right under the image. Otherwise
        // the forum info header is used with its own padding and filter margin. updateScrollLayout
        // later shifts these margins as the list scrolls.
        if (AppContext.getInstance().useUserHeader()) {
            headerInfo.setVisibility(View.GONE);
            refreshUserHeader();
            recyclerView
            .setPadding(
                    0,
                    getResources().getDimensionPixelOffset(R.dimen.attention_header_image_height)
                    + getResources().getDimensionPixelOffset(
                            R.dimen.attention_filter_height), 0, 0);
            filterLp.topMargin = getResources().getDimensionPixelOffset(
                    R.dimen.attention_header_image_height);
        } else {
            headerInfo.setVisibility(View.VISIBLE);
            userInfoView.setVisibility(View.GONE);
            recyclerView.setPadding(0,
                    getResources().getDimensionPixelOffset(R.dimen.attention_list_padding_top), 0,
                    0);
            filterLp.topMargin = getResources().getDimensionPixelOffset(
                    R.dimen.attention_filter_margin_top);
        }
        filterView.setLayoutParams(filterLp);
        
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered for the view's lifetime, matching onDestroyView, so handlers only run while
        // the views they touch exist.
        EventBus.getDefault().register(this);
        
        // resetState ends in state 4. Switching to state 1 before loadData puts the first load in
        // the state that the ForumListEvent and ThreadListEvent failure paths check for.
        resetState();
        applyLoadState(1);
        loadData();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * Shows the tab bar without animation whenever a visible instance resumes, in case a scroll
     * hid it earlier.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            setTabBarShown(true, false);
        }
    }
    
    /**
     * Returns every field to its start value, with fid set to initialFid and the tab to 1. It
     * empties all lists and leaves the view in state 4. News and video adapters show loading
     * because those tabs fetch on first open; the thread adapters do not.
     */
    private void resetState() {
        forumName = null;
        selectedForumId = 0;
        fid = initialFid;
        selectedTab = 1;
        threadTypeId = 0;
        digestOnly = false;
        recommendOnly = false;
        orderBySubject = false;
        pageIndex = 1;
        loadingMore = false;
        attentionForums = null;
        forum = null;
        subForums = null;
        threadTypes = null;
        prestige = null;
        threads.clear();
        threadIds.clear();
        threadAdapter.notifyDataSetChanged();
        threadAdapter.setLoading(false, null);
        hotThreads.clear();
        hotThreadAdapter.notifyDataSetChanged();
        hotThreadAdapter.setLoading(false, null);
        hasNews = false;
        newsItems.clear();
        newsAdapter.notifyDataSetChanged();
        newsAdapter.setLoading(true, null);
        hasVideos = false;
        videoItems.clear();
        videoAdapter.notifyDataSetChanged();
        videoAdapter.setLoading(true, null);
        applyLoadState(4);
    }
    
    private void showTipIfNeeded() {
        // Shown at most once, and only in attention mode with the forum header, when not already
        // visible and not dismissed before. Called after page 1 of threads loads.
        if (!AppContext.getInstance().useUserHeader() && initialFid == 0 && tipView.getVisibility() == View.GONE
                && !SettingsPrefs.getBoolean("tip_attention", false)) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setAlpha(0);
            // Clears any listener left by dismissTip, so an earlier fade-out cannot hide the tip
            // after this fade-in.
            tipView.animate().alpha(1).setListener(null);
        }
    }
    
    private void dismissTip() {
        // Fixed-forum instances never show the tip, so there is nothing to fade.
        if (initialFid == 0) {
            tipView.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The flag and GONE are set only after the fade ends. GONE lets
                    // showTipIfNeeded's visibility check pass again, but the flag keeps the tip
                    // from reappearing.
                    SettingsPrefs.putBoolean("tip_attention", true);
                    tipView.setVisibility(View.GONE);
                }
            });
        }
    }
    
    /**
     * Pull-to-refresh entry. Tabs 1 and 2 share one request because hot threads come with page 1
     * of the thread list, and in attention mode the attention list is refreshed too. Page 1 is
     * requested with the final flag false, where loadData passes true.
     */
    private void reloadCurrentTab() {
        switch (selectedTab) {
        case 1:
        case 2:
            if (initialFid == 0) {
                ForumApi.getAttentionList(0);
            }
            ForumApi.getThreadList(fid, threadTypeId, digestOnly, recommendOnly, orderBySubject, 1, false);
            break;
            
        case 3:
            ForumApi.getVideoList(fid, false);
            break;
            
        case 4:
            ForumApi.getNewsList(fid, false);
            break;
            
        default:
            break;
        }
    }
    
    /**
     * In attention mode with no attention list yet, fetches that list first. Its handler picks a
     * forum and calls loadData again, which then requests threads. Otherwise requests page
     * pageIndex with the current filters.
     */
    private void loadData() {
        if (initialFid == 0
                && (attentionForums == null || attentionForums.size() == 0)) {
            ForumApi.getAttentionList(0);
        } else {
            ForumApi.getThreadList(fid, threadTypeId, digestOnly, recommendOnly, orderBySubject, pageIndex,
                    true);
        }
    }
    
    /**
     * Shows the new-message icon when the chat and notice counts sum above zero.
     */
    public void onEventMainThread(UnreadCountEvent event) {
        if (event.chatCount + event.noticeCount > 0) {
            newMessageIcon.setVisibility(View.VISIBLE);
        } else {
            newMessageIcon.setVisibility(View.GONE);
        }
    }
    
    /**
     * In user-header mode only the header is refreshed. In attention mode a login resets and
     * reloads the list for the new account, while a logout resets and stays in state 4.
     */
    public void onEventMainThread(UserChangedEvent event) {
        if (AppContext.getInstance().useUserHeader()) {
            refreshUserHeader();
        } else if (initialFid == 0) {
            if (event.account.isLoggedIn()) {
                resetState();
                applyLoadState(1);
                loadData();
            } else {
                resetState();
            }
        }
    }
    
    public void onEventMainThread(UserInfoEvent event) {
        // Runs only when attached, in user-header mode and on success. An empty avatar in the
        // request means there is no new avatar to show.
        if (getActivity() != null && AppContext.getInstance().useUserHeader() && event.isSuccess()) {
            if (TextUtils.isEmpty(event.req.avatar)) {
                return;
            }
            AppContext.getInstance().setCurrentUid(CurrentUserHolder.getCurrentUser().getUserId());
            // The time query parameter makes each URL distinct, so the image view does not reuse
            // an image loaded for an earlier URL.
            String avatarUrl = AvatarUrl.build(CurrentUserHolder.getCurrentUser().getUserId(), "middle")
                    + "?time=" + System.currentTimeMillis();
            userAvatar.setImageURI(Uri.parse(avatarUrl));
        }
    }
    
    public void onEventMainThread(ForumListEvent event) {
        // Handles only attention lists for uid 0 in attention mode. Lists for other uids, or
        // arriving in fixed-forum instances, are ignored.
        if (initialFid == 0 && event.request.uid == 0) {
            if (!event.isSuccess()) {
                // Opens login (request code 1) only when the server says login is needed and the
                // fragment is visible. A failure during the initial load (state 1) moves to state
                // 4.
                if (!isHidden() && event.response != null && event.response.needLogin()) {
                    startActivityForResult(LoginManager.createLoginIntent(getActivity()), 1);
                }
                
                if (loadDataStateView.getLoadDataState() == 1) {
                    applyLoadState(4);
                }
                
            } else {
                // Copied before sorting so the response's own list is not reordered.
                attentionForums = new ArrayList<>(event.response.Variables.forumlist);
                // Highest prestige first
                Collections.sort(attentionForums, new Comparator<GetAttentionListVar.AttentionForum>() {
                    @Override
                    public int compare(GetAttentionListVar.AttentionForum lhs, GetAttentionListVar.AttentionForum rhs) {
                        // Descending by pvalue. For forums with 30 and 80, rhs - lhs gives 80 - 30
                        // = 50, which puts the 80 forum first.
                        return rhs.pvalue - lhs.pvalue;
                    }
                });
                
                if (attentionForums.size() > 0) {
                    // Keeps the earlier pick if that forum is still in the list, refreshing its
                    // name. Otherwise falls back to the first, highest-prestige forum.
                    boolean reserveOldSelection = false;
                    if (selectedForumId != 0) {
                        for (GetAttentionListVar.AttentionForum forum : attentionForums) {
                            if (forum.fid == selectedForumId) {
                                reserveOldSelection = true;
                                forumName = forum.forum_name;
                                break;
                            }
                        }
                    }
                    
                    if (!reserveOldSelection) {
                        forumName = attentionForums.get(0).forum_name;
                        selectedForumId = attentionForums.get(0).fid;
                    }
                    
                    // If the old pick is kept and its page is already loaded, only redraws.
                    // Otherwise switches fid to the pick, clears all data and filters, scrolls to
                    // the top and reloads. loadingMore is set so a scroll cannot start a load-more
                    // before page 1 arrives.
                    if (reserveOldSelection && forum != null) {
                        applyLoadState(loadDataStateView.getLoadDataState());
                        
                    } else {
                        fid = selectedForumId;
                        selectedTab = 1;
                        threadTypeId = 0;
                        digestOnly = false;
                        recommendOnly = false;
                        orderBySubject = false;
                        pageIndex = 1;
                        loadingMore = true;
                        forum = null;
                        subForums = null;
                        threadTypes = null;
                        prestige = null;
                        threads.clear();
                        threadIds.clear();
                        threadAdapter.notifyDataSetChanged();
                        threadAdapter.setLoading(true, null);
                        hotThreads.clear();
                        hotThreadAdapter.notifyDataSetChanged();
                        hotThreadAdapter.setLoading(true, null);
                        hasNews = false;
                        newsItems.clear();
                        newsAdapter.notifyDataSetChanged();
                        newsAdapter.setLoading(true, null);
                        hasVideos = false;
                        videoItems.clear();
                        videoAdapter.notifyDataSetChanged();
                        videoAdapter.setLoading(true, null);
                        scrollOffset = 0;
                        layoutManager.scrollToPosition(0);
                        applyLoadState(loadDataStateView.getLoadDataState());
                        loadData();
                    }
                    
                    ((MainActivity) getActivity()).setForumMode(true);
                    
                } else {
                    // No attention forums: back to the reset state, and MainActivity leaves forum
                    // mode.
                    resetState();
                    ((MainActivity) getActivity()).setForumMode(false);
                }
            }
        }
    }
    
    public void onEventMainThread(ThreadListEvent event) {
        // Drops results whose forum or filters differ from the current ones. Because && binds
        // tighter than ||, a page mismatch is dropped only when the result is not page 1, so a
        // page-1 refresh is always accepted. Example: with pageIndex 3, a late page-2 result is
        // dropped but a page-1 result is not.
        if (event.request.fid != fid || event.request.typeid != threadTypeId
                || event.request.digest != digestOnly || event.request.recommend != recommendOnly
                || event.request.orderBySubject != orderBySubject
                || event.request.pageIndex != pageIndex && event.request.pageIndex != 1) {
            return;
        }
        
        if (event.request.pageIndex == 1) {
            // Any page-1 result, from a refresh or the first load, ends the refresh spinner.
            refreshLayout.setRefreshing(false);
        }
        
        if (!event.isSuccess()) {
            // A failure during the first load moves to state 4. During load-more it only clears
            // the footer and loadingMore, so the next scroll to the end can retry.
            if (loadDataStateView.getLoadDataState() == 1) {
                applyLoadState(4);
                
            } else if (loadDataStateView.getLoadDataState() == 2) {
                loadingMore = false;
                threadAdapter.setLoading(false, null);
                
                applyLoadState(loadDataStateView.getLoadDataState());
            }
            
        } else {
            // Takes the page number from the request, so a page-1 refresh resets paging even after
            // several pages were loaded.
            pageIndex = event.request.pageIndex;
            loadingMore = false;
            
            if (pageIndex == 1) {
                forum = event.response.Variables.forum;
                forumName = forum.gamename;
                
                subForums = event.response.Variables.sublist;
                
                boolean reloadList = false;
                int newFid = 0;
                // A forum that only groups subforums has no list of its own. It redirects to its
                // mainboard when that is set, else to the first subforum of the first category.
                if (forum.subforumonly && forum.mainboard > 0) {
                    reloadList = true;
                    newFid = forum.mainboard;
                } else if (forum.subforumonly && subForums != null && subForums.size() > 0
                        && subForums.get(0).data != null && subForums.get(0).data.size() > 0) {
                    reloadList = true;
                    newFid = subForums.get(0).data.get(0).fid;
                }
                
                threadTypes = event.response.Variables.threadtypes;
                
                prestige = event.response.Variables.prestige;
                
                hasNews = forum.news == 1;
                
                hasVideos = forum.videos == 1;
                
                // Page 1 replaces both lists; the hot threads that come with it fill tab 2.
                if (!reloadList) {
                    threads.clear();
                    threadIds.clear();
                    if (event.response.Variables.forum_threadlist != null) {
                        threads.addAll(event.response.Variables.forum_threadlist);
                        for (ForumDisplayVar.ForumThread thread : event.response.Variables.forum_threadlist) {
                            threadIds.add(thread.tid);
                        }
                    }
                    threadAdapter.notifyDataSetChanged();
                    threadAdapter.setLoading(false, null);
                    
                    hotThreads.clear();
                    if (event.response.Variables.forumtophotthread != null
                            && event.response.Variables.forumtophotthread.data != null) {
                        hotThreads.addAll(event.response.Variables.forumtophotthread.data);
                    }
                    hotThreadAdapter.notifyDataSetChanged();
                    hotThreadAdapter.setLoading(false, null);
                    
                    // Page 1 is done, so the next load-more asks for page 2, and state 2 shows the
                    // list and header.
                    pageIndex++;
                    applyLoadState(2);
                    showTipIfNeeded();
                    
                } else {
                    // Redirect: fid changes and loadData requests page 1 of the new forum, since
                    // pageIndex is still 1. The previous lists stay until that result replaces
                    // them.
                    fid = newFid;
                    applyLoadState(loadDataStateView.getLoadDataState());
                    loadData();
                }
                
            } else {
                // Later pages append only unseen tids and notify just the inserted range. If every
                // thread was a duplicate the range is empty, and pageIndex still advances.
                int oldCount = threads.size();
                if (event.response.Variables.forum_threadlist != null) {
                    for (ForumDisplayVar.ForumThread thread : event.response.Variables.forum_threadlist) {
                        if (threadIds.add(thread.tid)) {
                            threads.add(thread);
                        }
                    }
                }
                threadAdapter.notifyItemRangeInserted(oldCount, threads.size() - oldCount);
                threadAdapter.setLoading(false, null);
                
                pageIndex++;
                applyLoadState(2);
            }
        }
    }
    
    public void onEventMainThread(AttentionResultEvent event) {
        // Acts only if the follow request included the current fid.
        boolean shouldProcess = false;
        for (int i = 0; i < event.request.fids.length; i++) {
            if (event.request.fids[i] == fid) {
                shouldProcess = true;
                break;
            }
        }
        if (!shouldProcess) {
            return;
        }
        
        if (!event.isSuccess()) {
            // Failure feedback in order: login when required and visible, else the server message,
            // else a generic toast.
            if (!isHidden() && event.response != null && event.response.needLogin()) {
                startActivityForResult(LoginManager.createLoginIntent(getActivity()), 1);
                
            } else if (event.response != null && event.response.Message != null
                    && event.response.Message.messagestr != null) {
                ToastUtil.makeText(getActivity(), event.response.Message.messagestr,
                        R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                
            } else {
                ToastUtil.makeText(getActivity(), R.string.attention_failed,
                        R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
            }
            
        } else {
            // The response maps each fid to its result; a missing or false entry counts as
            // failure.
            Boolean attentionResult = event.response.Variables.list.get(fid);
            if (attentionResult != null && attentionResult) {
                // Refetches the attention list so the new forum appears in the picker. Takes the
                // updated prestige so the header shows level and sign instead of the follow
                // button.
                ForumApi.getAttentionList(0);
                
                prestige = event.response.Variables.prestige;
                
                applyLoadState(loadDataStateView.getLoadDataState());
                
            } else {
                ToastUtil.makeText(getActivity(), R.string.attention_failed,
                        R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    public void onEventMainThread(SignResultEvent event) {
        // Marks the signed forum in the cached attention list, matched by gameid, so the picker
        // shows it as signed. This happens for any forum, not just the visible one.
        if (attentionForums != null) {
            if (event.isSuccess() && event.response.Variables != null && event.response.Variables.signdata != null) {
                for (GetAttentionListVar.AttentionForum forum : attentionForums) {
                    if (forum.fid == event.response.Variables.signdata.gameid) {
                        forum.sign_status = 1;
                        break;
                    }
                }
            }
        }
        
        if (!event.isSuccess()) {
            // Error feedback is shown only for a sign request on the current forum.
            if (event.request.fid == fid) {
                if (!isHidden() && event.response != null && event.response.needLogin()) {
                    startActivityForResult(LoginManager.createLoginIntent(getActivity()), 1);
                    
                } else if (event.response != null && event.response.Message != null
                        && event.response.Message.messagestr != null) {
                    ToastUtil.makeText(getActivity(), event.response.Message.messagestr,
                            R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                    
                } else {
                    ToastUtil.makeText(getActivity(), R.string.attention_header_sign_failed,
                            R.drawable.pic_failed, Toast.LENGTH_SHORT).show();
                }
            }
            
        } else {
            // Updates prestige only when the signed game is this forum or its parent (fup) and
            // prestige is loaded.
            if (event.response.Variables != null && event.response.Variables.signdata != null
                    && forum != null
                    && (event.response.Variables.signdata.gameid == forum.fid
                    || event.response.Variables.signdata.gameid == forum.fup)
                    && prestige != null) {
                prestige.sign_status = true;
                // Points are added only for a followed forum, and a level-up also replaces the
                // name and level. Example: pvalue 250 plus add_all_pvalue 60 gives 310, and the
                // bar animates from the 250 position.
                if (prestige.attention_status && event.response.Variables.signdata != null) {
                    int oldPvalue = prestige.pvalue;
                    prestige.pvalue = prestige.pvalue + event.response.Variables.signdata.add_all_pvalue;
                    if (event.response.Variables.signdata.upgrade != 0) {
                        prestige.pname = event.response.Variables.signdata.newpname;
                        prestige.plevel = event.response.Variables.signdata.newplevel;
                    }
                    animatePrestigeProgress(oldPvalue);
                }
                // Redraws the header, which disables the sign button now that sign_status is true.
                applyLoadState(loadDataStateView.getLoadDataState());
            }
        }
    }
    
    public void onEventMainThread(NewsListEvent event) {
        // Results for other forums, e.g. after a forum switch, are ignored. Success replaces the
        // whole news list; failure only clears the loading footer.
        if (event.request.fid == fid) {
            refreshLayout.setRefreshing(false);
            
            if (!event.isSuccess()) {
                newsAdapter.setLoading(false, null);
                
            } else {
                newsItems.clear();
                if (event.response.Variables.list != null) {
                    newsItems.addAll(event.response.Variables.list);
                }
                newsAdapter.notifyDataSetChanged();
                newsAdapter.setLoading(false, null);
            }
        }
    }
    
    public void onEventMainThread(VideoListEvent event) {
        // Same handling as news, applied to videos.
        if (event.request.fid == fid) {
            refreshLayout.setRefreshing(false);
            
            if (!event.isSuccess()) {
                videoAdapter.setLoading(false, null);
                
            } else {
                videoItems.clear();
                if (event.response.Variables.list != null) {
                    videoItems.addAll(event.response.Variables.list);
                }
                videoAdapter.notifyDataSetChanged();
                videoAdapter.setLoading(false, null);
            }
        }
    }
    
    /**
     * Shows avatar and name for a logged-in user and hides the block otherwise. The avatar URL
     * gets a time parameter for the same reason as in the UserInfoEvent handler.
     */
    private void refreshUserHeader() {
        if (CurrentUserHolder.getCurrentUser().isLoggedIn()) {
            userInfoView.setVisibility(View.VISIBLE);
            AppContext.getInstance().setCurrentUid(CurrentUserHolder.getCurrentUser().getUserId());
            String avatarUrl = AvatarUrl.build(CurrentUserHolder.getCurrentUser().getUserId(), "middle")
                    + "?time=" + System.currentTimeMillis();
            userAvatar.setImageURI(Uri.parse(avatarUrl));
            usernameView.setText(CurrentUserHolder.getCurrentUser().getUserName());
        } else {
            userInfoView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Single point for switching states. Only state 2 shows the list, allows pull-to-refresh and
     * redraws the header; any other state hides the list. The state view is set before
     * updateScrollLayout, which reads it back.
     */
    private void applyLoadState(int loadState) {
        switch (loadState) {
        case 2:
            refreshLayout.setEnabled(true);
            recyclerView.setVisibility(View.VISIBLE);
            updateHeader();
            break;
            
        default:
            refreshLayout.setEnabled(false);
            recyclerView.setVisibility(View.GONE);
            break;
        }
        loadDataStateView.setState(loadState);
        updateScrollLayout();
    }
    
    private void updateHeader() {
        // Null URIs clear the images when no forum is loaded.
        String bannerUrl = forum != null ? forum.appbanner : null;
        headerImage.setImageURI(bannerUrl == null ? null : Uri.parse(bannerUrl));
        String forumIconUrl = forum != null ? forum.forumicon : null;
        headerIcon.setImageURI(forumIconUrl == null ? null : Uri.parse(forumIconUrl));
        // Counts are set for a normal forum and cleared when there is no forum; a subforum-only
        // forum leaves the previous text.
        if (forum != null && !forum.subforumonly) {
            headerAttentionCount.setText(String.valueOf(forum.attentioncount));
            headerPostCount.setText(forum.posts);
        } else if (forum == null) {
            headerAttentionCount.setText(null);
            headerPostCount.setText(null);
        }
        
        // Three header modes. No prestige, or names disabled, hides follow, level and sign. Not
        // followed shows only the follow button. Followed shows the level and progress, plus the
        // sign block when open_sign is set.
        if (prestige == null || !prestige.open_pname) {
            headerAttentionButton.setVisibility(View.INVISIBLE);
            headerLevelView.setVisibility(View.INVISIBLE);
            signCalendarView.setVisibility(View.INVISIBLE);
            
        } else if (!prestige.attention_status) {
            headerAttentionButton.setVisibility(View.VISIBLE);
            headerLevelView.setVisibility(View.INVISIBLE);
            signCalendarView.setVisibility(View.INVISIBLE);
            
        } else {
            headerAttentionButton.setVisibility(View.INVISIBLE);
            headerLevelView.setVisibility(View.VISIBLE);
            headerLevelText.setText(prestige.pname);
            headerLevelText.setCompoundDrawablesWithIntrinsicBounds(
                    levelIcons[prestige.plevel - 1 <= 0 ? 0 : prestige.plevel - 1], 0, 0, 0);
            // Only the progress half of the pair is used; the level text and icon come from
            // prestige directly.
            headerLevelProgress.setProgress(computeLevelProgress(prestige.plevel_setting, prestige.pvalue).second);
            signCalendarView.setVisibility(prestige.open_sign ? View.VISIBLE : View.GONE);
            signButton.setEnabled(!prestige.sign_status);
            signText.setText(getString(prestige.sign_status ? R.string.attention_header_signed
                    : R.string.attention_header_sign));
        }
        
        // Tab 1 appears once a forum is loaded and tab 2 when hot threads exist; tabs 3 and 4
        // follow hasVideos and hasNews.
        filterView.setTabVisible(1, forum != null);
        filterView.setTabVisible(2, hotThreads.size() > 0);
        filterView.setTabVisible(3, hasVideos);
        filterView.setTabVisible(4, hasNews);
        filterView.setSelectedTab(selectedTab);
        
        toolbarTitle.setText(forumName);
        
        // Swaps in the selected tab's adapter only when it differs, since setAdapter rebinds the
        // whole list.
        RecyclerView.Adapter adapter = null;
        switch (selectedTab) {
        case 1:
            adapter = threadAdapter;
            break;
        case 2:
            adapter = hotThreadAdapter;
            break;
        case 3:
            adapter = videoAdapter;
            break;
        case 4:
            adapter = newsAdapter;
            break;
        }
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }
    }
    
    /**
     * Positions the overlaid header views from scrollOffset. Outside state 2, all of them and the
     * compose button are hidden.
     */
    private void updateScrollLayout() {
        if (loadDataStateView.getLoadDataState() != 2) {
            headerImageContainer.setVisibility(View.GONE);
            headerInfo.setVisibility(View.GONE);
            userInfoView.setVisibility(View.GONE);
            filterView.setVisibility(View.GONE);
            toolbarView.setVisibility(View.GONE);
            composeButton.setVisibility(View.GONE);
            
        } else {
            int toolbarHeight = getResources().getDimensionPixelOffset(R.dimen.toolbar_height);
            int imageHeight = getResources().getDimensionPixelOffset(
                    R.dimen.attention_header_image_height);
            // The header image hides once the toolbar would cover it, e.g. an image of 200 and a
            // toolbar of 56 hide it from offset 144.
            if (scrollOffset < imageHeight - toolbarHeight) {
                headerImageContainer.setVisibility(View.VISIBLE);
            } else {
                headerImageContainer.setVisibility(View.GONE);
            }
            
            int filterMaxTopMargin;
            int fakeToolbarHeight;
            if (AppContext.getInstance().useUserHeader()) {
                int userInfoBottom = getResources().getDimensionPixelOffset(
                        R.dimen.attention_header_image_height);
                filterMaxTopMargin = getResources().getDimensionPixelOffset(
                        R.dimen.attention_header_image_height);
                fakeToolbarHeight = getResources().getDimensionPixelOffset(
                        R.dimen.attention_user_info_margin_top);
                // Moves the header block up with the list by setting its top margin to
                // -scrollOffset, and hides it once scrolled past its bottom. Margins are
                // reassigned only when they change, which avoids a layout request on every scroll
                // event.
                if (scrollOffset < userInfoBottom) {
                    // The user block becomes visible only for a logged-in user; its margin tracks
                    // the scroll either way.
                    if (CurrentUserHolder.getCurrentUser().isLoggedIn()) {
                        userInfoView.setVisibility(View.VISIBLE);
                    }
                    FrameLayout.LayoutParams userInfoLp = (FrameLayout.LayoutParams) userInfoView.getLayoutParams();
                    if (userInfoLp.topMargin != -scrollOffset) {
                        userInfoLp.topMargin = -scrollOffset;
                        userInfoView.setLayoutParams(userInfoLp);
                    }
                } else {
                    userInfoView.setVisibility(View.GONE);
                }
                
            } else {
                int headerInfoBottom = getResources().getDimensionPixelOffset(
                        R.dimen.attention_header_info_height);
                filterMaxTopMargin = getResources().getDimensionPixelOffset(
                        R.dimen.attention_filter_margin_top);
                fakeToolbarHeight = getResources().getDimensionPixelOffset(
                        R.dimen.attention_header_info_icon_margin_top);
                if (scrollOffset < headerInfoBottom) {
                    headerInfo.setVisibility(View.VISIBLE);
                    FrameLayout.LayoutParams infoLp = (FrameLayout.LayoutParams) headerInfo.getLayoutParams();
                    if (infoLp.topMargin != -scrollOffset) {
                        infoLp.topMargin = -scrollOffset;
                        headerInfo.setLayoutParams(infoLp);
                    }
                } else {
                    headerInfo.setVisibility(View.GONE);
                }
            }
            
            filterView.setVisibility(View.VISIBLE);
            // The filter bar scrolls with the list until it reaches the toolbar, then pins. With a
            // max margin of 300 and a toolbar of 56, offset 100 gives 200, and offset 280 gives
            // max(20, 56) = 56.
            int topMargin = Math.max(filterMaxTopMargin - scrollOffset, toolbarHeight);
            FrameLayout.LayoutParams filterLp = (FrameLayout.LayoutParams) filterView.getLayoutParams();
            if (filterLp.topMargin != topMargin) {
                filterLp.topMargin = topMargin;
                filterView.setLayoutParams(filterLp);
                FrameLayout.LayoutParams backToTopLp = (FrameLayout.LayoutParams) backToTopView.getLayoutParams();
                // Keeps the back-to-top tip just below the filter bar.
                backToTopLp.topMargin = topMargin + filterView.getHeight();
                backToTopView.setLayoutParams(backToTopLp);
            }
            
            toolbarView.setVisibility(View.VISIBLE);
            int baseToolbarBgColor = getResources().getColor(R.color.toolbar_bg);
            // Alpha is scrollOffset * 255 / range, shifted into the top byte. With a range of 100
            // and offset 40 the alpha is 102, ORed onto the base RGB. From the range onward the
            // opaque base color is used.
            if (scrollOffset < fakeToolbarHeight - toolbarHeight) {
                // Fade the toolbar background in while scrolling
                int alpha = (scrollOffset * 255 / (fakeToolbarHeight - toolbarHeight)) << 24;
                int animToolbarBgColor = alpha | (baseToolbarBgColor & 0xFFFFFF);
                toolbarView.setBackgroundColor(animToolbarBgColor);
            } else {
                toolbarView.setBackgroundColor(baseToolbarBgColor);
            }
            
            composeButton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Acts only under MainActivity and only when the tab bar state actually changes, so repeated
     * scroll events do not restart the animation. The compose button's bottom margin follows the
     * bar: the default margin when the bar is shown, the default minus the tab height when hidden.
     */
    private void setTabBarShown(boolean visible, boolean animate) {
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity.isTabBarVisible() == visible) {
                return;
            }
            
            activity.setTabBarVisible(visible, animate);
            
            int composeDefaultMarginBottom = getResources().getDimensionPixelOffset(
                    R.dimen.post_compose_margin_bottom);
            int tabHeight = getResources().getDimensionPixelOffset(R.dimen.main_tab_height);
            float startVal, deltaVal;
            // Example with a default of 80 and a tab of 50: showing animates 30 to 80, hiding
            // animates 80 to 30.
            if (visible) {
                startVal = composeDefaultMarginBottom - tabHeight;
                deltaVal = tabHeight;
            } else {
                startVal = composeDefaultMarginBottom;
                deltaVal = -tabHeight;
            }
            if (animate) {
                final float from = startVal;
                final float delta = deltaVal;
                // A view Animation whose transformation only rewrites the bottom margin on each
                // frame, over 300 ms.
                Animation anim = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) composeButton.getLayoutParams();
                        lp.bottomMargin = (int) (from + delta * interpolatedTime);
                        composeButton.setLayoutParams(lp);
                    }
                };
                anim.setDuration(300);
                composeButton.startAnimation(anim);
                
            } else {
                FrameLayout.LayoutParams composeLp = (FrameLayout.LayoutParams) composeButton.getLayoutParams();
                composeLp.bottomMargin = (int) (startVal + deltaVal);
                composeButton.setLayoutParams(composeLp);
            }
        }
    }
    
    /**
     * Rebuilds the popup each time from the cached attention list, closing any previous one.
     * Nothing is shown when the list is empty or missing.
     */
    private void showForumPicker() {
        if (forumSelectPopup != null) {
            forumSelectPopup.dismiss();
        }
        
        if (attentionForums == null || attentionForums.size() == 0) {
            return;
        }
        
        MobclickAgent.onEvent(getContext(), "帖子列表页_选游戏");
        
        ArrayList<ForumSelectPopup.ForumItem> forumItems = new ArrayList<>();
        for (GetAttentionListVar.AttentionForum forum : attentionForums) {
            // A non-zero sign_status marks a forum as signed, and the SignResultEvent handler
            // keeps it current.
            forumItems.add(new ForumSelectPopup.ForumItem(forum.fid, forum.forum_name, forum.icon,
                    forum.sign_status != 0));
        }
        forumSelectPopup = new ForumSelectPopup(getActivity(), forumItems, selectedForumId,
                new ForumSelectPopup.ForumSelectListener() {
                    @Override
                    public void onForumSelected(ForumSelectPopup.ForumItem item) {
                        // Highlights the choice at once and closes the popup 50 ms later; the list
                        // resets only if a different forum was chosen.
                        forumSelectPopup.setSelectedForumId(item.fid);
                        filterView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                forumSelectPopup.dismiss();
                            }
                        }, 50);
                        // Full switch: new fid, default filters, cleared data and loading footers.
                        // loadingMore is set so no load-more races the page-1 request.
                        if (item.fid != selectedForumId) {
                            forumName = item.name;
                            selectedForumId = item.fid;
                            fid = selectedForumId;
                            selectedTab = 1;
                            threadTypeId = 0;
                            digestOnly = false;
                            recommendOnly = false;
                            orderBySubject = false;
                            pageIndex = 1;
                            loadingMore = true;
                            forum = null;
                            subForums = null;
                            threadTypes = null;
                            prestige = null;
                            threads.clear();
                            threadIds.clear();
                            threadAdapter.notifyDataSetChanged();
                            threadAdapter.setLoading(true, null);
                            hotThreads.clear();
                            hotThreadAdapter.notifyDataSetChanged();
                            hotThreadAdapter.setLoading(true, null);
                            hasNews = false;
                            newsItems.clear();
                            newsAdapter.notifyDataSetChanged();
                            newsAdapter.setLoading(true, null);
                            hasVideos = false;
                            videoItems.clear();
                            videoAdapter.notifyDataSetChanged();
                            videoAdapter.setLoading(true, null);
                            scrollOffset = 0;
                            applyLoadState(loadDataStateView.getLoadDataState());
                            loadData();
                        }
                    }
                }, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // The title's selected state mirrors whether the popup is open.
                        toolbarTitle.setSelected(false);
                    }
                });
        forumSelectPopup.show();
        toolbarTitle.setSelected(true);
    }
    
    /**
     * Lists subforums grouped by category, with tags keyed by the fid as text; the current fid is
     * preselected.
     */
    private void showSubForumPicker() {
        if (subForumPopup != null) {
            subForumPopup.dismiss();
        }
        
        if (subForums == null || subForums.size() == 0) {
            return;
        }
        
        ArrayList<FilterPopup.FilterGroup> filterGroups = new ArrayList<>();
        for (ForumDisplayVar.SubListItem subForum : subForums) {
            FilterPopup.FilterGroup group = new FilterPopup.FilterGroup();
            filterGroups.add(group);
            group.title = subForum.category;
            group.tags = new ArrayList<>();
            if (subForum.data != null) {
                for (ForumDisplayVar.Forum forum : subForum.data) {
                    group.tags.add(new FilterPopup.FilterTag(String.valueOf(forum.fid), forum.name));
                }
            }
        }
        
        HashSet<String> defaultTag = new HashSet<>();
        defaultTag.add(String.valueOf(fid));
        subForumPopup = new FilterPopup(getActivity(), 2,
                filterGroups, defaultTag, new FilterPopup.OnTagClickListener() {
                    @Override
                    public void onTagClick(FilterPopup.FilterTag tag) {
                        HashSet<String> selectedTags = new HashSet<>();
                        selectedTags.add(tag.key);
                        subForumPopup.setSelectedTags(selectedTags);
                        filterView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                subForumPopup.dismiss();
                            }
                        }, 50);
                        // A different subforum resets filters and lists and loads page 1. forum,
                        // subForums, threadTypes and prestige stay until the new page 1 replaces
                        // them, so the picker and header keep working meanwhile.
                        int selectedFid = Integer.valueOf(tag.key);
                        if (selectedFid != fid) {
                            fid = selectedFid;
                            selectedTab = 1;
                            threadTypeId = 0;
                            digestOnly = false;
                            recommendOnly = false;
                            orderBySubject = false;
                            pageIndex = 1;
                            loadingMore = true;
                            threads.clear();
                            threadIds.clear();
                            threadAdapter.notifyDataSetChanged();
                            threadAdapter.setLoading(true, null);
                            hotThreads.clear();
                            hotThreadAdapter.notifyDataSetChanged();
                            hotThreadAdapter.setLoading(true, null);
                            hasNews = false;
                            newsItems.clear();
                            newsAdapter.notifyDataSetChanged();
                            newsAdapter.setLoading(true, null);
                            hasVideos = false;
                            videoItems.clear();
                            videoAdapter.notifyDataSetChanged();
                            videoAdapter.setLoading(true, null);
                            scrollOffset = 0;
                            applyLoadState(loadDataStateView.getLoadDataState());
                            loadData();
                        }
                    }
                }, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        filterView.setSubForumSelected(false);
                    }
                });
        subForumPopup.show(filterView);
        filterView.setSubForumSelected(true);
    }
    
    /**
     * Requires page 1 to be loaded. The popup offers one content group (all, digest, recommend and
     * each thread type) and one order group.
     */
    private void showFilterMenu() {
        if (moreFilterPopup != null) {
            moreFilterPopup.dismiss();
        }
        
        if (forum == null) {
            return;
        }
        
        ArrayList<FilterPopup.FilterGroup> filterGroups = new ArrayList<>();
        
        FilterPopup.FilterGroup contentGroup = new FilterPopup.FilterGroup();
        filterGroups.add(contentGroup);
        contentGroup.title = getString(R.string.attention_popup_more_content);
        contentGroup.tags = new ArrayList<>();
        contentGroup.tags.add(new FilterPopup.FilterTag("content-all",
                getString(R.string.attention_popup_more_content_all)));
        contentGroup.tags.add(new FilterPopup.FilterTag("content-digest",
                getString(R.string.attention_popup_more_content_digest)));
        contentGroup.tags.add(new FilterPopup.FilterTag("content-recommend",
                getString(R.string.attention_popup_more_content_recommend)));
        if (threadTypes != null && threadTypes.types != null) {
            for (Map.Entry<String, String> e : threadTypes.types.entrySet()) {
                // Custom type tags carry the type id after the prefix, so a type with key 7
                // becomes content-custom-7 and is parsed back on click.
                contentGroup.tags.add(new FilterPopup.FilterTag("content-custom-" + e.getKey(), e.getValue()));
            }
        }
        
        FilterPopup.FilterGroup orderGroup = new FilterPopup.FilterGroup();
        filterGroups.add(orderGroup);
        orderGroup.title = getString(R.string.attention_popup_more_order);
        orderGroup.tags = new ArrayList<FilterPopup.FilterTag>() {{
            add(new FilterPopup.FilterTag("order-reply", getString(R.string.attention_popup_more_order_reply)));
            add(new FilterPopup.FilterTag("order-subject", getString(R.string.attention_popup_more_order_subject)));
        }};
        
        HashSet<String> defaultTags = new HashSet<>();
        String defaultContentTag;
        // Only one content tag is preselected, by priority: digest, recommend, custom type, then
        // all.
        if (digestOnly) {
            defaultContentTag = "content-digest";
        } else if (recommendOnly) {
            defaultContentTag = "content-recommend";
        } else if (threadTypeId != 0) {
            defaultContentTag = "content-custom-" + threadTypeId;
        } else {
            defaultContentTag = "content-all";
        }
        defaultTags.add(defaultContentTag);
        String defaultOrderTag = orderBySubject ? "order-subject" : "order-reply";
        defaultTags.add(defaultOrderTag);
        moreFilterPopup = new FilterPopup(getActivity(), 3,
                filterGroups, defaultTags, new FilterPopup.OnTagClickListener() {
                    @Override
                    public void onTagClick(FilterPopup.FilterTag tag) {
                        // One content tag and one order tag are selected at a time
                        HashSet<String> selectedTags = new HashSet<>();
                        // The clicked tag replaces its own group's choice, and the other group
                        // keeps its value from when the popup opened. Example: with digest and
                        // reply preselected, tapping order-subject gives content-digest plus
                        // order-subject.
                        if (tag.key.startsWith("content-")) {
                            selectedTags.add(tag.key);
                        } else {
                            selectedTags.add(defaultContentTag);
                        }
                        if (tag.key.startsWith("order-")) {
                            selectedTags.add(tag.key);
                        } else {
                            selectedTags.add(defaultOrderTag);
                        }
                        moreFilterPopup.setSelectedTags(selectedTags);
                        filterView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                moreFilterPopup.dismiss();
                            }
                        }, 50);
                        // Derives the new filter flags from the tags; content-all yields type 0
                        // with no digest and no recommend.
                        int newThreadTypeId = 0;
                        for (String key : selectedTags) {
                            if (key.startsWith("content-custom-")) {
                                newThreadTypeId = Integer.valueOf(key.substring("content-custom-".length()));
                            }
                        }
                        boolean newDigestOnly = selectedTags.contains("content-digest");
                        boolean newRecommendOnly = selectedTags.contains("content-recommend");
                        boolean newOrderBySubject = selectedTags.contains("order-subject");

                        // Reloads only when something changed, returning to tab 1 and clearing all
                        // lists.
                        if (newThreadTypeId != threadTypeId || newDigestOnly != digestOnly
                                || newRecommendOnly != recommendOnly
                                || newOrderBySubject != orderBySubject) {
                            selectedTab = 1;
                            threadTypeId = newThreadTypeId;
                            digestOnly = newDigestOnly;
                            recommendOnly = newRecommendOnly;
                            orderBySubject = newOrderBySubject;
                            pageIndex = 1;
                            loadingMore = true;
                            threads.clear();
                            threadIds.clear();
                            threadAdapter.notifyDataSetChanged();
                            threadAdapter.setLoading(true, null);
                            hotThreads.clear();
                            hotThreadAdapter.notifyDataSetChanged();
                            hotThreadAdapter.setLoading(true, null);
                            hasNews = false;
                            newsItems.clear();
                            newsAdapter.notifyDataSetChanged();
                            newsAdapter.setLoading(true, null);
                            hasVideos = false;
                            videoItems.clear();
                            videoAdapter.notifyDataSetChanged();
                            videoAdapter.setLoading(true, null);
                            scrollOffset = 0;
                            applyLoadState(loadDataStateView.getLoadDataState());
                            loadData();
                        }
                    }
                }, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        filterView.setMoreSelected(false);
                    }
                });
        moreFilterPopup.show(filterView);
        filterView.setMoreSelected(true);
    }
    
    /**
     * Returns the level for the given prestige value and the progress (0-100) within it.
     */
    private Pair<Integer, Integer> computeLevelProgress(HashMap<Integer, Integer> levelSettings,
            int pvalue) {
        // No settings gives level 0 with progress 0.
        if (levelSettings == null) {
            return new Pair<Integer, Integer>(0, 0);
        }
        
        // The settings map each level to its upper point limit, and the loop walks levels from 1
        // until pvalue fits. Example with {1:100, 2:300} and pvalue 150: level 1 fails and the
        // lower limit becomes 100. Level 2 fits, with progress (150-100)*100/(300-100) = 25, so
        // the result is (2, 25).
        int levelLowerLimit = 0;
        for (int plevel = 1;; plevel++) {
            Integer levelUpperLimit = levelSettings.get(plevel);
            if (levelUpperLimit == null || pvalue <= levelUpperLimit) {
                // Past the last configured level, pvalue 400 in the example gives (2, 100). With
                // no level 1 at all the result is (0, 0).
                if (levelUpperLimit != null) {
                    return new Pair<Integer, Integer>(plevel,
                            (pvalue - levelLowerLimit) * 100
                            / (levelUpperLimit - levelLowerLimit));
                } else if (plevel == 1) {
                    return new Pair<Integer, Integer>(0, 0);
                } else {
                    return new Pair<Integer, Integer>(plevel - 1, 100);
                }
            }
            levelLowerLimit = levelUpperLimit;
        }
    }
    
    private void animatePrestigeProgress(int oldPvalue) {
        // ObjectAnimator and AnimatorSet need API 11, so older devices keep the progress that
        // updateHeader set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        
        // Only a gain is animated.
        if (prestige != null && oldPvalue < prestige.pvalue) {
            Pair<Integer, Integer> oldProgress = computeLevelProgress(prestige.plevel_setting,
                    oldPvalue);
            Pair<Integer, Integer> newProgress = computeLevelProgress(prestige.plevel_setting,
                    prestige.pvalue);
            
            ArrayList<Animator> animators = new ArrayList<>();
            int progress = oldProgress.second;
            // One 200 ms step per level crossed, each filling to 100 and restarting at 0, then a
            // final step to the new progress. Old (1, 80) to new (3, 20) plays 80→100, 0→100, then
            // 0→20.
            for (int level = oldProgress.first; level < newProgress.first; level++) {
                animators.add(ObjectAnimator.ofInt(headerLevelProgress, "progress", progress, 100)
                        .setDuration(200));
                progress = 0;
            }
            animators.add(ObjectAnimator.ofInt(headerLevelProgress, "progress", progress,
                    newProgress.second).setDuration(200));
            
            // end() jumps a running set to its final values before the new set takes over the bar.
            if (progressAnimator != null) {
                progressAnimator.end();
                progressAnimator = null;
            }
            progressAnimator = new AnimatorSet();
            progressAnimator.playSequentially(animators);
            progressAnimator.start();
        }
    }
    
    /**
     * Shows the back-to-top tip after a sustained fast upward scroll of the thread list.
     */
    class BackToTopScrollListener extends RecyclerView.OnScrollListener {
        
        /**
         * Uptime when the current drag began, or 0 when none is being timed. scrolledDistance sums
         * upward (negative) dy since then, and tracking is true while the show task is pending.
         */
        private long scrollStartTime;
        private int scrolledDistance;
        private boolean tracking;
        
        /**
         * The tip applies only to the thread list tab once a forum is loaded.
         */
        private boolean isListReady() {
            return forum != null && selectedTab == 1;
        }
        
        /**
         * Average speed since the drag began, in px per second, negative when scrolling up.
         * Example: -6000 px over 2000 ms gives -3000.
         */
        private long currentScrollSpeed() {
            long speed = 0;
            if (scrollStartTime != 0) {
                long timeElapsed = SystemClock.uptimeMillis() - scrollStartTime;
                if (timeElapsed != 0) {
                    speed = (long) scrolledDistance * 1000 / timeElapsed;
                }
            }
            return speed;
        }
        
        /**
         * Starts the 3-second wait before the tip; removing any pending task first keeps only one
         * show pending.
         */
        private void startTracking() {
            scrollStartTime = SystemClock.uptimeMillis();
            scrolledDistance = 0;
            tracking = true;
            
            backToTopView.removeCallbacks(showTipTask);
            backToTopView.postDelayed(showTipTask, 3000);
        }
        
        /**
         * No-op when no drag is being timed.
         */
        private void stopTracking() {
            if (scrollStartTime != 0) {
                scrollStartTime = 0;
                scrolledDistance = 0;
                tracking = false;
                
                backToTopView.removeCallbacks(showTipTask);
            }
        }
        
        /**
         * A drag start begins timing. Later non-idle states check whether the average upward speed
         * reaches the fling threshold, starting the wait once or cancelling it if the scroll
         * slowed. Idle ends everything.
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (!isListReady()) {
                return;
            }
            
            if (scrollStartTime == 0) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    scrollStartTime = SystemClock.uptimeMillis();
                }
                
            } else {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    stopTracking();
                    
                } else {
                    if (currentScrollSpeed() <= -minFlingVelocity) {
                        if (!tracking) {
                            startTracking();
                        }
                    } else {
                        stopTracking();
                    }
                }
            }
        }
        
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (!isListReady()) {
                return;
            }
            
            // Upward movement adds to the distance; any downward or zero move cancels tracking.
            if (dy < 0) {
                if (scrollStartTime > 0) {
                    scrolledDistance += dy;
                }
            } else {
                stopTracking();
            }
        }
        
        private Runnable showTipTask = new Runnable() {
            @Override
            public void run() {
                // Rechecks the average speed after 3 s, so a scroll that slowed does not show the
                // tip. Once shown, the tip fades out 3 s later.
                if (isListReady() && currentScrollSpeed() <= -minFlingVelocity) {
                    backToTopView.setVisibility(View.VISIBLE);
                    backToTopView.setAlpha(0);
                    backToTopView.animate().alpha(1).setListener(null);
                    backToTopView.removeCallbacks(hideTipTask);
                    backToTopView.postDelayed(hideTipTask, 3000);
                    
                } else {
                    stopTracking();
                }
            }
        };
        
        private Runnable hideTipTask = new Runnable() {
            @Override
            public void run() {
                // Fades out first and hides only after the animation ends.
                backToTopView.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        backToTopView.setVisibility(View.GONE);
                    }
                });
            }
        };
    }
}
