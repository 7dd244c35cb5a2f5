/*
 * Shows one forum's threads in a pull-to-refresh list, with a header of forum details and a
 * right-hand sliding menu of tags and settings toggles. onCreate reads the forum and type ids from
 * the intent, wires the views and starts the first load; a LoadThread delivers its data through
 * LoadHandler into handleLoadResult, which fills threadItems, tagItems and typeItems in place for
 * the adapters that hold those same lists. Load types 1 and 2 replace the lists, type 1 also
 * swapping the loading and content layouts, and type 3 appends threads whose ids are not yet
 * listed. onResume compares the login state recorded earlier and reloads with type 2 when it
 * changed or when a reload was requested through the static flag setters.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.adapter.ForumMenuAdapter;
import com.duowan.bbs.adapter.TagAdapter;
import com.duowan.bbs.adapter.TypeListAdapter;
import com.duowan.bbs.bean.Result;
import com.duowan.bbs.bean.ThreadItem;
import com.duowan.bbs.bean.ThreadListData;
import com.duowan.bbs.bean.ThreadType;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;
import com.duowan.bbs.util.DensityUtil;
import com.duowan.bbs.common.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ThreadList extends BaseActivity {
	Context context;
	int forumId;
	int typeId;
	/**
	 * Replaced by the delivered count on loads of type 1 and 2, and increased by it on type 3.
	 */
	int currentPage;
	boolean nightMode = false;
	boolean isFavorite = false;
	int startPage = 1;
	/**
	 * The same list instance is handed to threadAdapter, so handleLoadResult clears and refills it
	 * instead of replacing it.
	 */
	List threadItems = new ArrayList();
	/**
	 * Shared by tagAdapter and menuAdapter; handleLoadResult refills it in place on loads of type
	 * 1 and 2.
	 */
	List tagItems = new ArrayList();
	AppContext appContext;
	Handler loadHandler;
	private ImageView backButton;
	TextView titleText;
	private RelativeLayout titleBar;
	private ImageView topButton;
	int screenWidth;
	private int screenHeight;
	ListView sideMenuList;
	View emptyView;
	ImageView sideIcon;
	ImageView searchIcon;
	ImageView settingsIcon;
	ImageButton toolbarButton;
	TextView dateText;
	TextView authorText;
	Button wifiImageButton;
	Button filterButton;
	Button postButton;
	RelativeLayout subForumLayout;
	private RelativeLayout myThreadsLayout;
	private RelativeLayout searchLayout;
	private RelativeLayout favoritesLayout;
	ForumMenuAdapter menuAdapter;
	ImageView menuButton;
	ImageView forumMenuIcon;
	ImageView userMenuIcon;
	ImageView forumIcon;
	TextView forumDescText;
	String forumName = null;
	int pageSize;
	int pageOffset;
	int pageOffsetDefault = 0;
	int replyOffset = 0;
	int favOffset = 0;
	TextView levelText;
	TextView rankText;
	ImageView favoriteIcon;
	ImageView loadMoreImage;
	PullToRefreshListView pullToRefreshList;
	private View headerView;
	private ProgressBar progressBar;
	private TextView headerText;
	private ListView listView;
	private ThreadListAdapter threadAdapter;
	private FrameLayout headerFrame;
	LinearLayout replyCountLayout;
	LinearLayout favCountLayout;
	TextView favCountText;
	LinearLayout loadingLayout;
	FrameLayout contentLayout;
	TextView replyCountText;
	LinearLayout footerLayout;
	private View rootView;
	private InputMethodManager inputMethodManager;
	private View headerTitleView;
	private View headerDividerView;
	LinearLayout forumInfoLayout;
	LinearLayout noDataLayout;
	EditText replyInput;
	Button sendButton;
	private List pendingItems = new ArrayList();
	SlidingMenu slidingMenu;
	private LinearLayout emptyLayout;
	private Button loginButton;
	private LinearLayout loggedInLayout;
	private LinearLayout loggedOutLayout;
	private TextView userNameText;
	/**
	 * loggedIn and lastLoginUid snapshot the login at onCreate; onResume compares them with the
	 * current login to decide on a reload.
	 */
	private boolean loggedIn;
	private int lastLoginUid;
	boolean imageAutoLoad = false;
	private RelativeLayout forumsLayout;
	private RelativeLayout messagesLayout;
	private RelativeLayout settingsLayout;
	private RelativeLayout forumHeaderLayout;
	ListView typeListView;
	LinearLayout progressLayout;
	TextView progressText;
	PopupWindow typePopup;
	TagAdapter tagAdapter;
	/**
	 * When the forum has types, the first entry is the id 0 entry added by handleLoadResult, so a
	 * typeId of 0 matches it.
	 */
	List typeItems = new ArrayList();
	ArrayList subForums;
	/**
	 * initialLoad, needsReload and shouldAutoRefresh are changed only through the static setters
	 * below and read in onResume.
	 */
	boolean initialLoad = true;
	boolean needsReload = false;
	boolean shouldAutoRefresh = true;

	static void markInitialLoadDone(ThreadList list) {
		// Once cleared, every later onResume while logged in starts a RefreshThread.
		list.initialLoad = false;
	}

	static void markNeedsReload(ThreadList list) {
		// A reload is taken only if the user is logged in and disableAutoRefresh has also been
		// called; onResume then reloads with type 2.
		list.needsReload = true;
	}

	static void disableAutoRefresh(ThreadList list) {
		list.shouldAutoRefresh = false;
	}

	static void markFavorite(ThreadList list) {
		// applyTheme reads isFavorite to pick the favorited icon instead of the plain style.
		list.isFavorite = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(this).inflate(R.layout.threads, null);
		setContentView(rootView);
		MobclickAgent.setDebugMode(false);
		// Records an analytics event for each creation of this screen.
		MobclickAgent.onEvent(this, "帖子列表");
		context = this;
		appContext = (AppContext) getApplication();
		// User info is loaded before the login checks so isLogin and getLoginUid reflect the
		// stored session.
		appContext.loadUserInfo();
		loggedIn = appContext.isLogin();
		lastLoginUid = appContext.getLoginUid();
		// Without a network only a toast is shown; loading below still proceeds.
		if (!appContext.isNetworkConnected()) {
			UiHelper.showToast(this, getResources().getString(R.string.connect_failed));
		}
		// read in forum id:
		final Intent intent = getIntent();
		String forumIdText = intent.getStringExtra("fid");
		if (forumIdText != null) {
			// Text that is not a number throws NumberFormatException; a missing fid only toasts
			// and leaves forumId at 0, and the load still runs.
			forumId = Integer.parseInt(intent.getStringExtra("fid"));
		} else {
			UiHelper.showToast(this, "版块参数不正确");
		}
		// screenWidth sizes the type popup to half the screen and centres it under the title.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		String typeText = intent.getStringExtra("typeid");
		// A missing or empty typeid gives 0, the same id as the type list's leading entry.
		if (StringUtils.isEmpty(typeText))
			typeId = 0;
		else
			typeId = Integer.parseInt(typeText);
		backButton = (ImageView) findViewById(R.id.btn_back);
		titleText = (TextView) findViewById(R.id.title_text);
		titleBar = (RelativeLayout) findViewById(R.id.topbar);
		menuButton = (ImageView) findViewById(R.id.title_menu);
		toolbarButton = (ImageButton) findViewById(R.id.title_refresh);
		loadingLayout = (LinearLayout) findViewById(R.id.threads_loading);
		contentLayout = (FrameLayout) findViewById(R.id.threads_content);
		emptyView = findViewById(R.id.empty);
		topButton = (ImageView) findViewById(R.id.btn_top);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		backButton.setOnClickListener(UiHelper.createBackListener(this));
		topButton.setOnClickListener(new TopClickListener(this));
		menuButton.setOnClickListener(new MenuClickListener(this));
		toolbarButton.setOnClickListener(new RefreshClickListener(this));
		tagAdapter = new TagAdapter(this, tagItems);
		threadAdapter = new ThreadListAdapter(this, threadItems);
		headerView = getLayoutInflater()
				.inflate(R.layout.threads_head, null);
		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.threads_pulllist);
		noDataLayout = (LinearLayout) findViewById(R.id.inc_nodata);
		replyInput = (EditText) findViewById(R.id.quickreply_input);
		sendButton = (Button) findViewById(R.id.quickreply_send);
		// The header is added before the adapter is set, so getAdapter later returns a
		// HeaderViewListAdapter, which applyTheme unwraps.
		listView = (ListView) pullToRefreshList.getRefreshableView();
		listView.addHeaderView(headerView);
		listView.setAdapter(threadAdapter);
		// find header views:
		dateText = (TextView) findViewById(R.id.forum_date_text);
		authorText = (TextView) findViewById(R.id.forum_author_text);
		forumDescText = (TextView) findViewById(R.id.forum_desc_text);
		forumIcon = (ImageView) findViewById(R.id.forum_icon);
		loadMoreImage = (ImageView) findViewById(R.id.forum_join);
		forumHeaderLayout = (RelativeLayout) findViewById(R.id.forum_header_layout);
		favoriteIcon = (ImageView) findViewById(R.id.forum_favorite);
		progressLayout = (LinearLayout) findViewById(R.id.forum_progress_layout);
		rankText = (TextView) findViewById(R.id.forum_rank_text);
		levelText = (TextView) findViewById(R.id.forum_level_text);
		progressText = (TextView) findViewById(R.id.forum_progress_text);
		headerFrame = (FrameLayout) findViewById(R.id.forum_header_frame);
		forumInfoLayout = (LinearLayout) findViewById(R.id.forum_info_layout);
		headerTitleView = headerView.findViewById(R.id.header_title);
		headerDividerView = headerView.findViewById(R.id.forum_divider);
		listView.setOnItemClickListener(new ThreadItemClickListener(this));
		pullToRefreshList.setOnRefreshListener(new PullRefreshListener(this));
		// The handler exists before the first load is started, so the loader always has somewhere
		// to deliver its result.
		loadHandler = new LoadHandler(this, threadAdapter, listView);
		// call load threads here:
		loadThreads(1, loadHandler, 1);
		// configure sliding menu:
		slidingMenu = new SlidingMenu(this);
		// The menu slides in from the right, can be dragged from anywhere on the screen, and fades
		// its content by 0.35 while opening.
		slidingMenu.setMode(SlidingMenu.RIGHT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setShadowWidthRes(R.dimen.sliding_menu_shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow);
		slidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(R.layout.explist_g_sliding_menu);
		// The menu views are looked up only after setMenu has inflated the menu layout into the
		// activity, or they would not be found.
		sideMenuList = (ListView) findViewById(R.id.sub_menu);
		menuAdapter = new ForumMenuAdapter(this, tagItems);
		subForumLayout = (RelativeLayout) findViewById(R.id.menu_switch_to_sort);
		myThreadsLayout = (RelativeLayout) findViewById(R.id.menu_nav_item_a);
		messagesLayout = (RelativeLayout) findViewById(R.id.menu_item_b);
		settingsLayout = (RelativeLayout) findViewById(R.id.menu_item_a);
		searchLayout = (RelativeLayout) findViewById(R.id.menu_nav_item_b);
		replyCountLayout = (LinearLayout) findViewById(R.id.menu_nav_item_a_count);
		favCountLayout = (LinearLayout) findViewById(R.id.menu_nav_item_b_count);
		emptyLayout = (LinearLayout) findViewById(R.id.thread_empty);
		loggedInLayout = (LinearLayout) findViewById(R.id.thread_loggedin);
		loggedOutLayout = (LinearLayout) findViewById(R.id.thread_loggedout);
		loginButton = (Button) findViewById(R.id.thread_login);
		userNameText = (TextView) findViewById(R.id.thread_username);
		favoritesLayout = (RelativeLayout) findViewById(R.id.menu_nav_item_d);
		forumsLayout = (RelativeLayout) findViewById(R.id.menu_nav_item_c);
		userMenuIcon = (ImageView) findViewById(R.id.menu_nav_user_icon);
		forumMenuIcon = (ImageView) findViewById(R.id.menu_nav_forum_icon);
		sideIcon = (ImageView) findViewById(R.id.menu_nav_my_threads_icon);
		searchIcon = (ImageView) findViewById(R.id.menu_nav_msg_icon);
		settingsIcon = (ImageView) findViewById(R.id.menu_item_a_icon);
		wifiImageButton = (Button) findViewById(R.id.menu_img);
		filterButton = (Button) findViewById(R.id.menu_flt);
		postButton = (Button) findViewById(R.id.menu_post);
		replyCountText = (TextView) findViewById(R.id.menu_nav_item_a_count_text);
		favCountText = (TextView) findViewById(R.id.menu_item_b_count_text);
		footerLayout = (LinearLayout) findViewById(R.id.threads_footer);
		sideMenuList.setAdapter(menuAdapter);
		// Runs last because it touches the menu views and toggles found just above.
		refreshSettings();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK re-reads the settings; requestCode is not checked, and any other result
		// leaves the menu as it is.
		switch (resultCode) {
		case RESULT_OK:
			refreshSettings();
			break;
		}
	}

	/**
	 * Sets the toggles, imageAutoLoad and nightMode from the settings. Calling it again replaces
	 * the earlier click listeners.
	 */
	private void refreshSettings() {
		String imgMode = appContext.getImageLoadMode();
		boolean nightModeOn = appContext.isNightMode();
		boolean postOption = appContext.isPostOptionEnabled();
		// set menu items
		if (!appContext.isLogin()) {
			loggedOutLayout.setVisibility(View.VISIBLE);
			loggedInLayout.setVisibility(View.GONE);
		} else {
			loggedInLayout.setVisibility(View.VISIBLE);
			loggedOutLayout.setVisibility(View.GONE);
		}
		// Auto-loading is on for mode "always", or for mode "wifi" when getNetworkType returns 1;
		// any other mode turns it off.
		if ((imgMode.equals("wifi") && appContext.getNetworkType() == 1)
				|| imgMode.equals("always")) {
			imageAutoLoad = true;
			wifiImageButton.setBackgroundResource(R.drawable.toggle_on);
		} else {
			imageAutoLoad = false;
			wifiImageButton.setBackgroundResource(R.drawable.toggle_off);
		}
		if (nightModeOn) {
			nightMode = true;
			filterButton.setBackgroundResource(R.drawable.toggle_on);
		} else {
			nightMode = false;
			filterButton.setBackgroundResource(R.drawable.toggle_off);
		}
		// The post option only changes the toggle's drawable; no field here keeps it.
		if (postOption) {
			postButton.setBackgroundResource(R.drawable.toggle_on);
		} else {
			postButton.setBackgroundResource(R.drawable.toggle_off);
		}
		// Each call attaches new listener instances to every menu item, replacing the ones set
		// before.
		wifiImageButton.setOnClickListener(new ImageModeClickListener(this));
		filterButton.setOnClickListener(new FilterClickListener(this));
		postButton.setOnClickListener(new PostClickListener(this));
		loginButton.setOnClickListener(new LoginClickListener(this));
		userNameText.setOnClickListener(new UserNameClickListener(this));
		favoritesLayout
				.setOnClickListener(new FavoritesMenuClickListener(this));
		forumsLayout.setOnClickListener(new ForumsMenuClickListener(this));
		sideMenuList.setOnItemClickListener(new SideMenuItemClickListener(this));
		searchLayout.setOnClickListener(new SearchClickListener(this));
		subForumLayout.setOnClickListener(new HomeClickListener(this));
		myThreadsLayout.setOnClickListener(new MyThreadsClickListener(this));
		messagesLayout
				.setOnClickListener(new MessagesMenuClickListener(this));
		settingsLayout.setOnClickListener(new SideMenuSettingsClickListener(this));
	}

	/**
	 * Loading runs on a LoadThread, and the result is delivered through handler. loadType 1 swaps
	 * in the loading layout, and handleLoadResult swaps it back for loadType 1.
	 */
	final void loadThreads(final int page, Handler handler, int loadType) {
		if (loadType == 1) {
			loadingLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		}
		// The thread starts at once; page and loadType go to LoadThread, and the result comes back
		// on handler.
		new LoadThread(this, loadType, page, handler).start();
	}

	/**
	 * Applies one finished load to the screen and returns the ThreadListData's Result, or null for
	 * a load type other than 1, 2 or 3; count is the page number for types 1 and 2 and the pages
	 * added for type 3.
	 */
	static Result handleLoadResult(ThreadList list, int count, Object data, int loadType) {
		if (loadType == 1) {
			list.loadingLayout.setVisibility(View.GONE);
			list.contentLayout.setVisibility(View.VISIBLE);
		}
		Result result = null;
		switch (loadType) {
		case 1:
		case 2: {
			ThreadListData threadData = (ThreadListData) data;
			result = threadData.getResult();
			list.currentPage = count;
			list.forumName = threadData.getForumName();
			list.subForums = threadData.getSubForums();
			// The sub-forum entry is only ever made visible here, so it stays shown after a later
			// reload that has no sub-forums.
			if (list.subForums.size() > 0) {
				list.subForumLayout.setVisibility(View.VISIBLE);
			}
			// Clearing and refilling keeps the list objects the adapters hold; assigning new lists
			// would leave the adapters showing old data.
			list.threadItems.clear();
			list.tagItems.clear();
			list.typeItems.clear();
			list.threadItems.addAll(threadData.getThreads());
			list.tagItems.addAll(threadData.getTags());
			// The side menu's height is recomputed for the new tags, so the list stays fully
			// expanded inside the scrolling menu.
			UiHelper.setListViewHeight(list.sideMenuList);
			list.sideMenuList.setFocusable(false);
			// "all" entry heading the type list
			ThreadType allType = new ThreadType();
			allType.setId(0);
			allType.setName("全部");
			// The leading entry is added only when the forum has types: types A and B give [all,
			// A, B], and no types give an empty list, no title arrow and no title click listener
			// at 448.
			if (threadData.getTypes().size() > 0) {
				list.typeItems.add(allType);
			} else {
				list.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			list.typeItems.addAll(threadData.getTypes());
			list.titleText.setText(threadData.getForumName());
			list.forumDescText.setText(threadData.getDescription());
			// The no-data layout with quick posting appears only when the forum allows posting and
			// returned no threads.
			if (threadData.canPost() && list.threadItems.isEmpty()) {
				list.emptyView.setVisibility(View.GONE);
				list.noDataLayout.setVisibility(View.VISIBLE);
				list.sendButton.setOnClickListener(new QuickPostClickListener(list));
			}
			if (threadData.isInfoHidden()) {
				list.forumInfoLayout.setVisibility(View.GONE);
			} else {
				list.dateText.setText(threadData.getDate());
				list.authorText.setText(threadData.getAuthor());
			}
			// The favourite and reply counts only ever make their badges visible; if either count
			// is above 0 the menu button gets the highlighted background, and only when both are 0
			// does it get the plain style.
			if (threadData.getFavoriteCount() > 0) {
				ThemeManager.getInstance().themeButtonBackground(list.menuButton);
				list.favCountLayout.setVisibility(View.VISIBLE);
				list.favCountText.setText(threadData.getFavoriteCount() + "");
			}
			if (threadData.getReplyCount() > 0) {
				ThemeManager.getInstance().themeButtonBackground(list.menuButton);
				list.replyCountLayout.setVisibility(View.VISIBLE);
				list.replyCountText.setText(threadData.getReplyCount() + "");
			}
			if (threadData.getFavoriteCount() == 0 && threadData.getReplyCount() == 0) {
				ThemeManager.getInstance().styleBackButton(list.menuButton);
			}
			// Without user info, the level bar, join button and favourite icon all keep their
			// current state.
			if (threadData.getUserInfo() != null) {
				if (threadData.getUserInfo().isLevelEnabled()) {
					if (threadData.getUserInfo().hasJoined()) {
						// A startPos of 0 leaves the first bar empty, so only the credit position
						// between the level's minimum and maximum sets the bar.
						list.updateProgress(0, threadData.getUserInfo().getCredits(),
								threadData.getUserInfo().getLevelMinCredits(),
								threadData.getUserInfo().getLevelMaxCredits(), loadType);
						list.levelText.setText(threadData.getUserInfo().getLevel() + "级");
						list.rankText.setText(threadData.getUserInfo().getLevelName());
					} else {
						// A user who has not joined gets the join image instead of the level bar.
						list.loadMoreImage.setVisibility(View.VISIBLE);
						list.loadMoreImage.setOnClickListener(new JoinClickListener(list));
					}
				}
				if (threadData.getUserInfo().canFavorite()) {
					list.favoriteIcon.setVisibility(View.VISIBLE);
					// Once favorited, the icon follows the night setting and stops taking clicks;
					// otherwise it gets a listener holding this load's data.
					if (threadData.getUserInfo().isFavorited()) {
						list.isFavorite = true;
						if (list.appContext.isNightMode()) {
							list.favoriteIcon.setImageResource(R.drawable.fav_done_night);
						} else {
							list.favoriteIcon.setImageResource(R.drawable.fav_done_day);
						}
						list.favoriteIcon.setClickable(false);
					} else {
						list.favoriteIcon.setClickable(true);
						list.favoriteIcon.setOnClickListener(new FavoriteClickListener(list, threadData));
					}
				}
			}
			// The icon is fetched with Universal Image Loader; without a URL the default icon is
			// shown.
			if (threadData.getIconUrl() != null) {
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(threadData.getIconUrl(), list.forumIcon);
			} else {
				list.forumIcon.setImageResource(R.drawable.forum_icon_default);
			}
			if (!list.typeItems.isEmpty()) {
				list.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.title_arrow_down, 0);
				list.titleText.setOnClickListener(new TitleClickListener(list));
			}
			// With no tags the side menu list and its footer are hidden; nothing here shows them
			// again after a later load.
			if (list.tagItems.isEmpty()) {
				list.sideMenuList.setVisibility(View.GONE);
				list.footerLayout.setVisibility(View.GONE);
			}
			break;
		}
		case 3: {
			ThreadListData threadData = (ThreadListData) data;
			result = threadData.getResult();
			// Type 3 adds pages: a currentPage of 2 and a count of 1 give 3.
			list.currentPage += count;
			// Each new thread is compared by id against every listed thread, including those just
			// appended, so duplicates within the new batch are skipped too: listed ids 5 and 6
			// with new ids 6, 7 and 7 add a single 7.
			if (list.threadItems.size() > 0) {
				// append only threads not already in the list
				for (ThreadItem newItem : (List<ThreadItem>) threadData.getThreads()) {
					boolean exists = false;
					Iterator iterator = list.threadItems.iterator();
					while (iterator.hasNext()) {
						ThreadItem oldItem = (ThreadItem) iterator.next();
						if (newItem.getId() == oldItem.getId()) {
							exists = true;
							break;
						}
					}
					if (!exists) {
						list.threadItems.add(newItem);
					}
				}
				break;
			}
			// With nothing listed yet the new threads are added without checks.
			list.threadItems.addAll(threadData.getThreads());
			break;
		}
		default:
			break;
		}
		return result;
	}

	/**
	 * Draws the level bar in a 100dp frame: a position maps to ceil((pos - beginPage + 1) /
	 * (endPage - beginPage) * 100) dp, so beginPage 100, endPage 200 and nextPos 150 give ceil(51
	 * / 100 * 100) = 51dp, later turned into pixels.
	 */
	final void updateProgress(final int startPos, final int nextPos,
			final int beginPage, final int endPage, final int reason) {
		progressLayout.setVisibility(View.VISIBLE);
		loadMoreImage.setVisibility(View.GONE);
		int firstBarWidth = 0;
		int secondBarWidth;
		// A startPos of 0, as handleLoadResult passes, leaves the first width at 0.
		if (startPos > 0) {
			firstBarWidth = DensityUtil
					.dip2px(
							this,
							(int) Math.ceil((float) (startPos - beginPage + 1)
									/ (endPage - beginPage) * 100.0F));
		}
		// Reaching endPage exactly fills the whole 100dp.
		if (nextPos == endPage) {
			secondBarWidth = DensityUtil.dip2px(this, 100.0F);
		} else {
			secondBarWidth = DensityUtil
					.dip2px(
							this,
							(int) Math.ceil((float) (nextPos - beginPage + 1)
									/ (endPage - beginPage) * 100.0F));
		}
		int animWidthDiff = firstBarWidth - secondBarWidth;
		int firstBarWidthPostloading = DensityUtil.dip2px(this, 100.0F);
		int animFrom = firstBarWidth - firstBarWidthPostloading;
		int animTo = secondBarWidth - firstBarWidthPostloading;
		// Only a growing bar changes the progress text; an equal or shorter second width leaves it
		// untouched.
		if (animWidthDiff < 0) {
			// Reasons other than 1 and 4 set the final width at once; reasons 1 and 4 give the
			// text the full 100dp width and slide it over 1000ms from -(100dp - first) to -(100dp
			// - second), for example from -100dp to -49dp when the first width is 0 and the second
			// is 51dp.
			if (reason != 1 && reason != 4) {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(secondBarWidth, FrameLayout.LayoutParams.MATCH_PARENT);
				progressText.setLayoutParams(lp);
			} else {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(firstBarWidthPostloading, FrameLayout.LayoutParams.MATCH_PARENT);
				progressText.setLayoutParams(lp);
				TranslateAnimation anim = new TranslateAnimation(
						animFrom, animTo, 0, 0);
				anim.setDuration(1000);
				progressText.setAnimation(anim);
				anim.startNow();
				// The listener gets the final width and the reason for use when the slide ends.
				anim.setAnimationListener(new ProgressAnimationListener(this, secondBarWidth, reason));
			}
		}
	}

	static void showTypePopup(ThreadList list) {
		View popupView = list.getLayoutInflater().inflate(R.layout.thread_type_popup, null);
		// Half the screen wide; showAsDropDown's x offset of titleWidth/2 - screenWidth/4 centres
		// it under the title, so with a 720 pixel screen and a 300 pixel title the popup is 360
		// wide at offset -30, centred at 150.
		list.typePopup = new PopupWindow(popupView, list.screenWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		list.typeListView = (ListView) popupView.findViewById(R.id.thread_type_list);
		// In night mode the list gets the night popup background before the theme background is
		// applied.
		if (list.appContext.isNightMode()) {
			UiHelper.setBackground(list.typeListView, R.drawable.popup_list_night_bg);
			ThemeManager.getInstance().applyBackground(list.context, list.typeListView);
		}
		// The adapter is set only when there are types, and it is given the current typeId.
		if (!list.typeItems.isEmpty()) {
			TypeListAdapter typeAdapter = new TypeListAdapter(list, list.typeItems, list.typeId);
			list.typeListView.setAdapter(typeAdapter);
		}
		list.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.title_arrow_up, 0);
		// Being focusable and touchable outside, with a non-null background drawable, lets
		// PopupWindow close on outside touches and on the back key.
		list.typePopup.setFocusable(true);
		list.typePopup.setOutsideTouchable(true);
		list.typePopup.setBackgroundDrawable(new BitmapDrawable());
		list.typeListView.setOnItemClickListener(new TypeItemClickListener(list));
		list.typePopup.setOnDismissListener(new PopupDismissListener(list));
		list.typePopup.showAsDropDown(list.titleText,
				list.titleText.getWidth() / 2 - list.screenWidth / 4, 0);
	}

	public final void createShortcut() {
		Intent shortcutIntent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// The shortcut's label is forumName, which stays null until a load of type 1 or 2 has
		// completed.
		shortcutIntent.putExtra(
				"android.intent.extra.shortcut.NAME", forumName);
		// The duplicate extra asks the launcher not to add a second shortcut with the same name.
		shortcutIntent.putExtra("duplicate", false);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// fid is sent as text, the same form onCreate reads with getStringExtra.
		intent.putExtra("fid", forumId + "");
		intent.setClassName("com.duowan.bbs", "com.duowan.bbs.activity.AppStart");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shortcutIntent.putExtra("android.intent.extra.shortcut.INTENT",
				intent);
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
				ThreadList.this, R.drawable.ic_launcher);
		shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
				iconRes);
		sendBroadcast(shortcutIntent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		String path = getFilesDir() + File.separator;
		File cacheDir = new File(path);
		// Passes the files directory and the current time to clearCache when the screen is
		// destroyed.
		appContext.clearCache(cacheDir, System.currentTimeMillis());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// handle the possibility of a logout/login
		if (!appContext.isLogin() && loggedOutLayout != null
				&& loggedInLayout != null) {
			loggedOutLayout.setVisibility(View.VISIBLE);
			loggedInLayout.setVisibility(View.GONE);
		} else {
			loggedInLayout.setVisibility(View.VISIBLE);
			loggedOutLayout.setVisibility(View.GONE);
		}
		// Runs on every resume after markInitialLoadDone while logged in, alongside any reload
		// below.
		if (initialLoad == false
				&& appContext.isLogin()) {
			new RefreshThread(this, new RefreshCallback(this)).start();
		}
		// A requested reload is checked first and returns, so on this path loggedIn and
		// lastLoginUid are not updated.
		if ((this.appContext.isLogin()) && needsReload == true
				&& shouldAutoRefresh == false) {
			loadThreads(1, loadHandler, 2);
			return;
		}
		// This reload fires when a user logged in after onCreate, or when the uid differs from the
		// one recorded at creation or at the last such reload, which records the new one.
		if (!loggedIn && appContext.getLoginUid() > 0) {
			loggedIn = true;
			lastLoginUid = appContext.getLoginUid();
			loadThreads(1, loadHandler, 2);
			return;
		}
		// Any difference between the recorded uid and the current one triggers a reload and
		// records the new login state.
		if (loggedIn && (lastLoginUid != appContext.getLoginUid())) {
			loggedIn = appContext.isLogin();
			lastLoginUid = appContext.getLoginUid();
			loadThreads(1, loadHandler, 2);
			return;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public final void applyTheme() {
		ThemeManager.getInstance().styleBackButton(backButton);
		ThemeManager.getInstance().styleBackButton(toolbarButton);
		ThemeManager.getInstance().styleBackButton(menuButton);
		ThemeManager.getInstance().applyBackground(context, findViewById(R.id.main));
		ThemeManager.getInstance().applyBackground(context, pullToRefreshList);
		ThemeManager.getInstance().applyBackground(context, headerView);
		ThemeManager.getInstance().applyStyle(context, forumDescText);
		ThemeManager.getInstance().applyStyle(context, rankText);
		ThemeManager.getInstance().applyStyle(context, levelText);
		// The favourite icon keeps its favorited look under the new theme only if isFavorite was
		// set.
		if (isFavorite)
			ThemeManager.getInstance().applyFavoritedIcon(favoriteIcon);
		else
			ThemeManager.getInstance().styleBackButton(favoriteIcon);
		ThemeManager.getInstance().styleBackButton(loadMoreImage);
		ThemeManager.getInstance().applyBackground(context, loadingLayout);
		ThemeManager.getInstance().applyBackground(context, emptyView);
		ThemeManager.getInstance().applyBackground(context, headerTitleView);
		ThemeManager.getInstance().applyDivider(context, headerDividerView);
		ThemeManager.getInstance().applyDivider(context, pullToRefreshList);
		((BaseAdapter) ((HeaderViewListAdapter) (listView.getAdapter()))
				.getWrappedAdapter()).notifyDataSetChanged();
	}

	/** The forum's thread rows: subject, then author and replies. */
	static class ThreadListAdapter extends android.widget.ArrayAdapter<ThreadItem> {

		/**
		 * ArrayAdapter fills text1 of simple_list_item_2 with each item's text; getView then
		 * overwrites both lines.
		 */
		ThreadListAdapter(Context context, List<ThreadItem> items) {
			super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			// The row is built or recycled by ArrayAdapter and then overwritten, so the item's
			// toString never stays on screen.
			View row = super.getView(position, convertView, parent);
			ThreadItem item = getItem(position);
			((TextView) row.findViewById(android.R.id.text1)).setText(item.getSubject());
			((TextView) row.findViewById(android.R.id.text2)).setText(item.getAuthor() + "  " + item.getReplies());
			return row;
		}
	}

	/** The side menu's login button opens the login screen. */
	static class LoginClickListener implements View.OnClickListener {

		private final ThreadList list;

		LoginClickListener(ThreadList list) {
			this.list = list;
		}

		@Override
		public void onClick(View v) {
			// Opens LoginActivity with no extras and no result request, so onActivityResult is not
			// called for it; onResume picks up a new login.
			list.startActivity(new Intent(list, LoginActivity.class));
		}
	}
}
