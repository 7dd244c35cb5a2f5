/*
 * Lists the threads the user has saved as favourites, loaded page by page with pull-to-refresh.
 * onCreate resolves the user, builds the adapter over favourThreads and starts a type 1 request
 * for page 1 on a FavourThreadLoadThread, which reports to FavourThreadLoadHandler. startRequest
 * takes a load type and a page number. In applyLoadResult, types 1 and 2 replace the list and type
 * 3 appends. That method also keeps offset, the running total of the counts it has been given.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.adapter.FavouriteThreadAdapter;
import com.duowan.bbs.model.FavouriteThreadList;
import com.duowan.bbs.model.PostItem;
import com.duowan.bbs.model.ResultInfo;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyFavourThread extends BaseActivity {
	private ImageView backButton;
	private TextView titleLabel;
	private InputMethodManager inputMethodManager;
	private FavouriteThreadAdapter favouriteAdapter;

	private TextView footerText;
	private ProgressBar footerProgress;
	private Context context;

	int userId;
	PullToRefreshListView listView;
	View footerView;
	private View rootView;

	Handler handler;
	AppContext app;

	/**
	 * Backs the adapter; applyLoadResult edits it in place rather than replacing it.
	 */
	List favourThreads = new ArrayList();
	/**
	 * Cleared together with favourThreads on a full reload.
	 */
	List loadedThreads = new ArrayList();
	int currentPage = 1;
	/**
	 * Sum of the count values passed to applyLoadResult since the last full reload. It is set on
	 * types 1 and 2 and added to on type 3.
	 */
	int offset;
	int requestPage = 1;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = LayoutInflater.from(this).inflate(R.layout.activity_my_favour_thread2, null);
		setContentView(rootView);

		app = (AppContext) getApplication();
		context = this;

		MobclickAgent.setDebugMode(false);
		MobclickAgent.onEvent(this, "MyFavourThread");

		// A missing or 0 uid falls back to the login. With no login, the screen stops after a
		// toast, before any view or load is set up.
		userId = getIntent().getIntExtra("uid", app.getLoginUid());

		if (userId == 0) {
			userId = app.getLoginUid();
			if (userId == 0) {
				UiHelper.showToast(this, "用不存在，无法获取主题");
				return;
			}
		}

		backButton = (ImageView) findViewById(R.id.back_button);
		titleLabel = (TextView) findViewById(R.id.title_label);

		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		backButton.setOnClickListener(UiHelper.createBackListener(this));

		// The title stays the same even when the intent passed a different uid.
		titleLabel.setText("我收藏的主题");

		favouriteAdapter = new FavouriteThreadAdapter(this, favourThreads);
		footerView = getLayoutInflater().inflate(R.layout.loading_indicator, null);
		footerText = (TextView) footerView.findViewById(R.id.refresh_btn);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.footer_progress);
		listView = (PullToRefreshListView) findViewById(R.id.favour_thread_list);
		listView.setAdapter(favouriteAdapter);
		listView.setOnRefreshListener(new FavourThreadRefreshListener(this));
		listView.setOnItemClickListener(new FavourThreadItemClickListener(this));

		handler = new FavourThreadLoadHandler(this, listView, favouriteAdapter, footerText, footerProgress);
		// First load: type 1 for page 1, using the handler built just above.
		startRequest(1, handler, 1);
	}

	final void startRequest(int type, Handler handler, int page) {
		new FavourThreadLoadThread(this, page, type, handler).start();
	}

	// Types 1 and 2 replace the list; type 3 appends and returns the page info
	static ResultInfo applyLoadResult(MyFavourThread activity, int count, Object result, int loadType) {
		ResultInfo info = null;
		switch (loadType) {
			case 1:
			case 2: {
				FavouriteThreadList threads = (FavouriteThreadList) result;
				// For example, a first load with count 1 sets offset to 1, and a following type 3
				// load with count 1 makes it 2.
				activity.offset = count;
				activity.favourThreads.clear();
				activity.loadedThreads.clear();
				activity.favourThreads.addAll(threads.getThreads());
				break;
			}
			case 3: {
				FavouriteThreadList threads = (FavouriteThreadList) result;
				info = threads.getResultInfo();
				activity.offset += count;
				// A thread already listed (the list moved on between pages) is not added again.
				for (PostItem item : (List<PostItem>) threads.getThreads()) {
					boolean exists = false;
					// The |= scan runs over the whole list without stopping at a match. With
					// threads 10 and 12 listed, an incoming thread 12 ends with exists true and is
					// skipped, while an incoming 15 is appended.
					for (PostItem listed : (List<PostItem>) activity.favourThreads) {
						exists |= listed.getThreadId() == item.getThreadId();
					}
					if (!exists) {
						activity.favourThreads.add(item);
					}
				}
				break;
			}
			default:
				break;
		}
		return info;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public final void applyTheme() {
		ThemeManager.getInstance().styleBackButton(backButton);
		ThemeManager.getInstance().styleRootBackground(context, rootView);
		ThemeManager.getInstance().styleListView(context, listView);

	}
}
