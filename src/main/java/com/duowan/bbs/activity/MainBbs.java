/*
 * Home screen that lists the user's threads. onCreate shows a toast when no user is logged in,
 * syncs feedback, loads settings, builds the layout, starts a thread-list load and starts the push
 * service. loadThreads shows a LoadingDialog and starts ThreadListLoader on a separate thread,
 * giving ThreadListHandler the dialog and a new ThreadList. The unread count is sampled at each
 * load, and onResume reloads when that count has changed. Back asks the user to confirm exit, and
 * the menu button opens MoreActivity.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.common.PushManager;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;
import com.duowan.bbs.model.ThreadList;
import com.duowan.bbs.widget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

public class MainBbs extends BaseActivity implements AdapterView.OnItemClickListener {

	private FrameLayout container;
	Context context;
	AppContext app;
	TextView titleText;
	private boolean hasUnread;
	private int unreadCount;
	ListView listView;
	ThreadList threadList;
	private View rootView;
	private View headerView;
	private ImageView menuButton;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		app = (AppContext) getApplication();
		context = this;
		// 友盟统计
		MobclickAgent.setDebugMode(false);
		MobclickAgent.onEvent(this, "MainBbs");
		// A uid of 0 means no one is logged in; it only triggers a toast, and the screen still
		// loads.
		if (app.getLoginUid() == 0) {
			UiHelper.showToast(this, getResources().getString(
					R.string.no_registration));
		}
		// 同步反馈消息
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();

		app.loadSettings();

		// The view is inflated with no parent and kept in rootView so that applyTheme can restyle
		// its background.
		rootView = LayoutInflater.from(this).inflate(R.layout.bbs_main_view,
				null);
		setContentView(rootView);
		headerView = findViewById(R.id.title_bar);
		container = (FrameLayout) findViewById(R.id.listview_container);
		headerView.setOnClickListener(new TitleBarClickListener(this));
		listView = (ListView) findViewById(R.id.bbs_bookmark_listview);
		menuButton = (ImageView) findViewById(R.id.menu_button);
		menuButton.setOnClickListener(new MenuClickListener(this));
		// This snapshot of the unread count is what onResume compares against.
		unreadCount = app.getUnreadCount();
		hasUnread = unreadCount != 0;
		loadThreads(false);
		// 开启推送服务
		PushManager.getInstance().startPush(this, false);
	}

	/**
	 * Static entry point for other classes; it always reloads bookmarks by passing true.
	 */
	static void reloadThreads(MainBbs bbs) {
		bbs.loadThreads(true);
	}

	/**
	 * 在后台线程中载入帖子列表
	 */
	final void loadThreads(final boolean needReloadBookmark) {
		// The snapshot is refreshed here, so onResume compares against the count at the latest
		// load.
		unreadCount = app.getUnreadCount();
		hasUnread = unreadCount != 0;
		LoadingDialog loadingDialog = new LoadingDialog(MainBbs.this);
		loadingDialog.show();
		// A new, empty ThreadList for each load is handed to the handler along with the dialog.
		final ThreadList finalThreadList = new ThreadList();
		final ThreadListHandler handler = new ThreadListHandler(this, loadingDialog,
				finalThreadList);
		new ThreadListLoader(this, needReloadBookmark,
				handler).start();
	}

	private AdapterView.OnItemClickListener itemClickListener = new BbsItemClickListener(this);

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Item clicks are passed on to the BbsItemClickListener instance.
		itemClickListener.onItemClick(parent, view, position, id);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads when unread items appear where there were none, or when there were some and the
		// count has changed: a snapshot of 3 reloads if the count is now 5 or 0, but not if it is
		// still 3. Staying at 0 never reloads.
		if (!hasUnread && app.getUnreadCount() > 0
				|| hasUnread && unreadCount != app.getUnreadCount()) {
			hasUnread = true;
			loadThreads(true);
		}
	}

	/**
	 * 重新实现主题接口
	 */
	@Override
	public final void applyTheme() {
		ThemeManager.getInstance().styleMenuButton(menuButton);
		ThemeManager.getInstance().applyContainerBackground(container);
		ThemeManager.getInstance().styleTitleBar(headerView);
		ThemeManager.getInstance().styleHeader(headerView);
		ThemeManager.getInstance().applyHeaderTextColor(context, headerView);
		ThemeManager.getInstance().applyBackground(context, rootView);
		// The adapter is asked to redraw, only when one is set, so the rows pick up the new theme.
		if (listView.getAdapter() != null) {
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {

		// Asks the user to confirm before the app exits, instead of simply closing this activity.
		UiHelper.confirmExit(this);

	}

	/** The menu button: the old "more" screen (settings and the user's pages). */
	static class MenuClickListener implements View.OnClickListener {
		private final MainBbs bbs;

		MenuClickListener(MainBbs bbs) {
			this.bbs = bbs;
		}

		@Override
		public void onClick(View v) {
			bbs.startActivity(new android.content.Intent(bbs, MoreActivity.class));
		}
	}

}
