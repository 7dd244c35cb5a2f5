/*
 * Shows the user's friends in a pull-to-refresh list and keeps the selected ones in selectedMap.
 * With no logged-in uid, it first opens login with request code 40, then loads the list or
 * finishes, depending on whether a uid exists afterwards. Each fetch runs on its own
 * FriendListThread and reports to refreshHandler, which loadFriendList creates. The first load
 * uses load type 1, while pull-to-refresh reuses the same handler with load type 2. The back and
 * confirm buttons share one FriendSelectClickListener.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.adapter.FriendAdapter;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.widget.LoadingDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectMyFriends extends BaseActivity {

	private FriendAdapter friendAdapter;
	PullToRefreshListView friendList;
	private ImageView backButton;
	private View confirmButton;

	/**
	 * The same list instance is given to the adapter.
	 */
	List friends = new ArrayList();
	LoadingDialog loadingDialog;
	/**
	 * Public so that other classes can read and change the selection; selectedCount is a separate
	 * field.
	 */
	public HashMap selectedMap = new HashMap();
	int selectedCount;
	Context context;
	/**
	 * Created in loadFriendList and reused by every pull-to-refresh.
	 */
	Handler refreshHandler;

	int loginUid;
	AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_friends);
		appContext = AppContext.getInstance();
		context = this;
		MobclickAgent.setDebugMode(false);
		MobclickAgent.onEvent(this, "SelectMyFriends");
		backButton = (ImageView) findViewById(R.id.header_back_button);
		FriendSelectClickListener listener = new FriendSelectClickListener(this);
		this.backButton.setOnClickListener(listener);
		confirmButton = findViewById(R.id.friend_selected_count);
		confirmButton.setOnClickListener(listener);

		friendAdapter = new FriendAdapter(this, friends, this);

		friendList = ((PullToRefreshListView) findViewById(R.id.friends_list));
		friendList.setAdapter(this.friendAdapter);

		friendList
				.setOnLastItemVisibleListener(new FriendLastItemListener(this));

		friendList
				.setOnRefreshListener(new FriendRefreshListener(this));

		// A uid of 0 means no user is logged in.
		loginUid = appContext.getLoginUid();
		if (loginUid == 0) {
			startActivityForResult(new Intent(context,
					LoginActivity.class), 40);
		} else {
			loadFriendList();
		}
	}

	private void loadFriendList() {
		// A new dialog and a new handler are created on each load, including the load after
		// returning from login.
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
		refreshHandler = new FriendListHandler(this, this.friendAdapter);
		// Loads page 1 with load type 1. FriendListHandler fills the adapter when the thread
		// finishes.
		fetchFriends(1, refreshHandler, 1);
	}

	/**
	 * Each call starts its own thread and passes the page and load type on unchanged.
	 */
	final void fetchFriends(final int page, final Handler handler,
			final int loadType) {
		new FriendListThread(this, loadType, page, handler).start();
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
		ThemeManager.getInstance().styleBackButton(confirmButton);
		ThemeManager.getInstance().applyStyle(context, confirmButton);
		ThemeManager.getInstance().themeTopBar(context, findViewById(R.id.top_bar));
		ThemeManager.getInstance().applyBackground(context, friendList);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes are ignored. The uid is read again instead of checking resultCode,
		// so a login that ends without a uid finishes this screen.
		if (requestCode == 40) {
			if (appContext.getLoginUid() == 0) {
				finish();
			} else {
				loadFriendList();
			}
		}
	}

	/** A pull loads the first page of friends again. */
	static class FriendRefreshListener implements com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<android.widget.ListView> {

		private final SelectMyFriends a;

		FriendRefreshListener(SelectMyFriends a) {
			this.a = a;
		}

		@Override
		public void onRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<android.widget.ListView> view) {
			// Always reloads page 1, with load type 2 and the same handler as the first load.
			a.fetchFriends(1, a.refreshHandler, 2);
		}
	}
}
