/*
 * Runs a paged list screen for subclasses. A subclass supplies the adapter and loadData, and its
 * request result comes back through handleResult on the main thread. The fragment tracks the page
 * cursor, whether more data exists, and which of four screens is shown: loading, list, empty or
 * error. The first load starts in onViewCreated, pull-to-refresh reloads page 0, and scrolling to
 * the edge of the list while idle requests the next page. The loadType of each result decides how
 * updateLoadState moves the cursor, and whether load-more watches the top (type 3, older items
 * prepended) or the bottom (all other types). The instance is registered on the default EventBus
 * between onViewCreated and onDestroyView, so subclasses can receive their response events as
 * onEventMainThread methods.
 */
package com.duowan.bbs.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.duowan.bbs.R;
import com.duowan.bbs.adapter.BaseListAdapter;
import com.duowan.bbs.comm.GetChatVar;
import com.duowan.bbs.login.LoginManager;
import com.duowan.bbs.login.UserChangedEvent;
import com.duowan.bbs.util.DensityUtil;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public abstract class BaseRecyclerViewFragment<T> extends BaseFragment {

	private SwipeRefreshLayout refreshLayout;
	private RecyclerView recyclerView;

	public LinearLayout headerLayout;
	public LinearLayout footerLayout;

	public BaseListAdapter adapter;
	private RecyclerView.LayoutManager layoutManager;
	private ArrayList<T> items;

	/**
	 * Chooses what updateViewState shows: 1 hides the list and animates loadingImage; 2 shows only
	 * the list; 3 shows the list together with emptyView; 4 hides the list and shows errorView
	 * with the retry button. Any other value changes nothing.
	 */
	private int state;
	private boolean hasMore;
	/**
	 * Cursor passed to loadData, as set by updateLoadState: a page number for type 1, an item
	 * count for type 2, and the first item's msgid for type 3.
	 */
	private int page;
	private int loadType;
	/**
	 * True while a load-more request is pending. It blocks further scroll-triggered requests until
	 * handleResult clears it.
	 */
	private boolean loading;

	private View loadView;
	private View loadingView;
	private ImageView loadingImage;
	private AnimationDrawable loadingAnimation;
	private View emptyView;
	private View errorView;
	private Button retryButton;

	public ArrayList<T> getItems() {
		return items;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_base_recyclerview, container, false);

		headerLayout = (LinearLayout) v.findViewById(R.id.ll_header);
		footerLayout = (LinearLayout) v.findViewById(R.id.ll_footer);
		// initHeader and initFooter run right after headerLayout and footerLayout are found,
		// before the adapter exists. Subclass overrides may inflate into those layouts but must
		// not touch adapter or the list.
		initHeader();
		initFooter();

		refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh restarts from page 0 without cache. handleResult treats any
				// result page of 1 or less as a full replacement.
				BaseRecyclerViewFragment.this.page = 0;
				loadData(BaseRecyclerViewFragment.this.page, false);
			}
		});

		loadView = v.findViewById(R.id.load_view);
		loadingView = v.findViewById(R.id.ll_loading_view);
		loadingImage = (ImageView) v.findViewById(R.id.iv_loading);

		emptyView = v.findViewById(R.id.ll_empty_view);

		errorView = v.findViewById(R.id.ll_error_view);
		retryButton = (Button) v.findViewById(R.id.btn_retry);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry shows the loading screen again and repeats the request for the current
				// cursor, with cache allowed.
				state = 1;
				updateViewState();
				loadData(page, true);
			}
		});

		recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);

		layoutManager = createLayoutManager();
		recyclerView.setLayoutManager(layoutManager);

		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Load-more fires only when all of these hold: the scroll has settled, the list
				// screen is showing, the last result said more exists, and no request is pending.
				// loading is set before the call, so a second idle event cannot send a duplicate
				// request.
				if (newState == RecyclerView.SCROLL_STATE_IDLE && BaseRecyclerViewFragment.this.state == 2 && hasMore && !loading) {
					if (layoutManager instanceof LinearLayoutManager) {
						// For type 3, older items go on top, so the request starts when the first
						// visible position reaches the header rows. For example, with one header,
						// a first visible position of 0 or 1 triggers it.
						if (loadType == 3) {
							int first = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
							if (first <= adapter.getHeaderCount()) {
								loading = true;
								adapter.setHeaderLoading(true, BaseRecyclerViewFragment.this.getString(R.string.loading_more));
								loadData(page, false);
							}
						} else {
							// For all other types, the request starts once the last visible
							// adapter position is at or past getDataCount().
							int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
							if (last >= adapter.getDataCount()) {
								loading = true;
								adapter.setFooterLoading(true, BaseRecyclerViewFragment.this.getString(R.string.loading_more));
								loadData(page, false);
							}
						}
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});

		// The adapter is created last, after the layout manager and listeners. No data is loaded
		// before onCreateView returns.
		adapter = createAdapter();
		recyclerView.setAdapter(adapter);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		EventBus.getDefault().register(this);

		// Every new view starts on the loading screen with cursor 0 and a cache-allowed first
		// request. Registration comes first so the response event can reach this instance.
		state = 1;
		loading = false;
		hasMore = false;
		page = 0;
		updateViewState();
		loadData(page, true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		EventBus.getDefault().unregister(this);
	}

	public RecyclerView.LayoutManager createLayoutManager() {
		return new LinearLayoutManager(getActivity());
	}

	public void initHeader() {

	}

	public void initFooter() {

	}

	/**
	 * Rows per page, used in type 1 cursor math. Returning 0 makes hasMore depend only on whether
	 * the last result was non-empty.
	 */
	public int getPageSize() {
		return 30;
	}

	public void setRefreshEnabled(boolean enabled) {
		if (refreshLayout != null) {
			refreshLayout.setEnabled(enabled);
		}
	}

	/**
	 * Lets subclasses force a screen. For example, ChatFragment switches an empty first result to
	 * the list screen so the chat box stays visible.
	 */
	public void setState(int s) {
		state = s;
		updateViewState();
	}

	/**
	 * 这个方法必须在主线程运行
	 */
	public void handleResult(boolean success, boolean needLogin, int currentPage, ArrayList<T> list, int type) {

		// loadType is stored first so the scroll listener follows the direction of the latest
		// result.
		loadType = type;
		// Stops the pull-to-refresh spinner whatever the outcome.
		refreshLayout.setRefreshing(false);

		// needLogin takes precedence over success. A first load turns into the error screen, and
		// the login screen starts with request code 1; the cursor and items stay as they were.
		if (needLogin) {
			if (state == 1) {
				state = 4;
				updateViewState();
			}
			startActivityForResult(LoginManager.createLoginIntent(getActivity()), 1);
			return;
		}

		if (!success) {
			// A failed first load shows the error screen with retry. Failures while in state 3 or
			// 4 change nothing.
			if (state == 1) {
				state = 4;
				updateViewState();
			} else if (state == 2) {
				// With a list already showing, only the load-more indicators are cleared, so
				// scrolling can trigger the request again.
				loading = false;
				adapter.setFooterLoading(false, null);
				adapter.setHeaderLoading(false, null);
				updateViewState();
			}
			return;
		}

		// On success, the cursor first becomes the page the response belongs to; updateLoadState
		// then advances it.
		page = currentPage;
		loading = false;
		// Result pages 0 and 1 replace the whole list, and a null list keeps the previous items.
		// The screen becomes empty only when the adapter has neither data rows nor header rows.
		if (page <= 1) {
			if (list != null) {
				items = list;
			}
			adapter.setItems(items);
			layoutManager.scrollToPosition(0);

			adapter.setFooterLoading(false, null);
			if (adapter.getDataCount() + adapter.getHeaderCount() == 0) {
				state = 3;
			} else {
				state = 2;
			}
		} else {
			if (list != null) {
				int positionStart;
				// Type 3 inserts older items before the existing ones, right after the header
				// rows; other types append them. For example, with 1 header, 20 held items and 20
				// new items, the inserted range starts at 1 for type 3 and at 21 otherwise.
				if (type == 3) {
					positionStart = adapter.getHeaderCount();
					items.addAll(0, list);
				} else {
					positionStart = adapter.getHeaderCount() + items.size();
					items.addAll(list);
				}
				adapter.notifyItemRangeInserted(positionStart, list.size());
			}

			adapter.setFooterLoading(false, null);
			state = 2;
		}

		updateLoadState(type, list);
		updateViewState();
	}

	public void updateLoadState(int type, ArrayList<T> list) {

		// Type 1 counts pages. A page-0 result is treated like page 1: page becomes 1, 30 held
		// items give hasMore true (30 is not below 1*30), and the cursor moves to 2.
		if (type == 1) {
			if (page < 1) {
				page++;
			}
			if (getPageSize() == 0) {
				hasMore = (list != null && list.size() > 0);
			} else {
				hasMore = !(items == null || items.size() < page * getPageSize());
			}
			page++;
		} else if (type == 2) {
			if (items == null) {
				hasMore = false;
				page = 0;
			} else {
				hasMore = !(items.size() < page + getPageSize());
				page = items.size();
			}
		} else if (type == 3) {
			// Records whether this is the first load (cursor 0) before the cursor becomes the
			// msgid of the topmost item. The next load-more passes that msgid to loadData.
			boolean scroll = page == 0;

			if (items == null || items.size() == 0) {
				page = 0;
				hasMore = false;
			} else {
				page = ((GetChatVar.ChatItem) items.get(0)).msgid;
				// More older items exist while fewer items are held than getPageThreshold(). With
				// the default threshold of 0, this is always false.
				hasMore = items.size() < getPageThreshold();
			}

			// Leaves 35dp free at the bottom of the list. With clipping off, rows still draw into
			// that space while scrolling.
			recyclerView.setPadding(0, 0, 0, DensityUtil.dip2px(getActivity(), 35.0F));
			recyclerView.setClipToPadding(false);

			adapter.setHasMore(hasMore);

			// Only the first type 3 load jumps to the last row. Later prepends keep the current
			// position.
			if (scroll) {
				scrollToBottom();
			}
		}
	}

	public void scrollToBottom() {
		// Targets the adapter's full item count, so the scroll goes to its final row whatever kind
		// of row that is.
		layoutManager.scrollToPosition(adapter.getItemCount() - 1);
	}

	public int getPageThreshold() {
		return 0;
	}

	/**
	 * Shows a given list as the first page and hands it to the adapter without storing it in
	 * items. Unlike reloadItems, it leaves loading true, so scroll-triggered load-more stays off
	 * until handleResult clears it.
	 */
	public void refreshItems(ArrayList<T> items) {
		loading = true;
		adapter.setItems(items);
		layoutManager.scrollToPosition(0);
		adapter.setFooterLoading(false, null);

		if (adapter.getDataCount() + adapter.getHeaderCount() == 0) {
			state = 3;
		} else {
			state = 2;
		}
		updateViewState();
	}

	/**
	 * Shows the held items again from the top and re-enables load-more.
	 */
	public void reloadItems() {
		loading = false;
		adapter.setItems(items);
		layoutManager.scrollToPosition(0);
		adapter.setFooterLoading(false, null);

		if (adapter.getDataCount() + adapter.getHeaderCount() == 0) {
			state = 3;
		} else {
			state = 2;
		}
		updateViewState();
	}

	public void addItem(T t) {
		// On first use, the list is created and handed to the adapter, so the adapter and items
		// refer to the same list. The new row is then announced, the list screen shown, and the
		// view scrolled to the end.
		if (items == null) {
			items = new ArrayList<>();
			adapter.setItems(items);
		}
		items.add(t);
		adapter.notifyItemInserted(items.size());

		state = 2;
		updateViewState();

		scrollToBottom();
	}

	public void removeItem(int position) {
		// position is an adapter position. Header rows are ignored, and the other rows map to
		// items by subtracting the header count; for example, position 3 with one header removes
		// items[2].
		if (position >= adapter.getHeaderCount()) {
			items.remove(position - adapter.getHeaderCount());
			adapter.notifyItemRemoved(position);
			adapter.notifyDataSetChanged();

			state = 2;
			updateViewState();
		}
	}

	public void replaceItem(int position, T item) {
		if (position >= adapter.getHeaderCount()) {
			// Uses the same position mapping as removeItem; only the changed row is rebound.
			items.set(position - adapter.getHeaderCount(), item);
			adapter.notifyItemChanged(position);
		}
	}

	private void showLoading() {
		loadingImage.setImageResource(R.drawable.loading_view_anim);
		// The animation is read back from the image view, since the view's own drawable is what
		// must be started.
		loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
		loadingAnimation.start();
	}

	private void hideLoading() {
		loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
		loadingAnimation.stop();
	}

	private void updateViewState() {

		switch (state) {
			case 1: {
				refreshLayout.setVisibility(View.GONE);
				loadView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
				showLoading();
				break;
			}
			case 2: {
				loadView.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.VISIBLE);
				hideLoading();
				break;
			}
			case 3: {
				refreshLayout.setVisibility(View.VISIBLE);
				loadView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				hideLoading();
				break;
			}
			case 4: {
				refreshLayout.setVisibility(View.GONE);
				loadView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				hideLoading();
				break;
			}
		}
	}

	/**
	 * Drops the held items. A reload of the first page is requested only for a logged-in account.
	 */
	public void onEventMainThread(UserChangedEvent event) {
		// The state is left as it was, so updateViewState redraws the current screen. A logged-out
		// account gets no new request.
		items = null;
		updateViewState();
		if (event.account.isLoggedIn()) {
			page = 0;
			loadData(page, true);
		}
	}

	/**
	 * Called once per view in onCreateView; the result is stored in adapter.
	 */
	public abstract BaseListAdapter createAdapter();

	/**
	 * Must start a request for the given cursor whose result reaches handleResult on the main
	 * thread. showcache is true for the first load and for retry, and false for refresh and
	 * load-more.
	 */
	public abstract void loadData(int page, boolean showcache);
}
