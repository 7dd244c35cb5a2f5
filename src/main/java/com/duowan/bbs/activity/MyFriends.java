/*
 * Shows the friend list of the logged-in user or of the uid passed in the launching intent, with
 * pull-to-refresh paging. onCreate resolves the user, titles the screen, builds the adapter over
 * friends and starts a type 1 request for page 1. FriendsLoadThread runs the request and reports
 * to FriendsLoadHandler. FriendRefreshListener turns a pull down into a type 2 reload of page 1
 * and a pull up into a type 3 load of page offset + 1. applyLoadResult merges each FriendList into
 * friends and updates offset, which decides which page the next pull up requests.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.adapter.MyFriendsAdapter;
import com.duowan.bbs.model.Friend;
import com.duowan.bbs.model.FriendList;
import com.duowan.bbs.model.ResultInfo;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;
import com.duowan.bbs.widget.LoadingDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyFriends extends BaseActivity {

	private ImageView backButton;
	private TextView titleLabel;
	int userId;
	private boolean isOwnProfile = true;
	PullToRefreshListView listView;
	private MyFriendsAdapter friendAdapter;
	/**
	 * Backs the adapter; applyLoadResult changes it in place.
	 */
	List friends = new ArrayList();
	View footerView;
	private TextView footerText;
	private ProgressBar footerProgress;
	LoadingDialog loadingDialog;
	private Context context;
	private View rootView;

	Handler handler;

	/**
	 * Running total of the counts given to applyLoadResult; a pull up asks for page offset + 1.
	 */
	int offset;

	AppContext app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = LayoutInflater.from(this).inflate(R.layout.activity_my_friends2, null);
		setContentView(rootView);
		// The application object comes from AppContext.getInstance() here, not from
		// getApplication().
		app = AppContext.getInstance();
		context = this;

		MobclickAgent.setDebugMode(false);
		MobclickAgent.onEvent(this, "MyFriends");

		userId = getIntent().getIntExtra("uid", app.getLoginUid());
		// A missing or 0 uid falls back to the login. If that is 0 too, a toast is shown and
		// onCreate returns before the views, adapter and handler exist.
		if (userId == 0) {
			userId = app.getLoginUid();
			if (userId == 0) {
				UiHelper.showToast(this, "未登录或不存在");
				return;
			}
		}
		// Marks another user's list; here only the title depends on it.
		if (userId != app.getLoginUid()) {
			isOwnProfile = false;
		}

		backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(UiHelper.createBackListener(this));
		titleLabel = (TextView) findViewById(R.id.title_label);

		if (isOwnProfile)
			titleLabel.setText("我的好友");
		else
			titleLabel.setText("TA的好友");
		friendAdapter = new MyFriendsAdapter(this, friends);

		footerView = getLayoutInflater().inflate(R.layout.loading_indicator, null);
		footerText = (TextView) footerView.findViewById(R.id.refresh_btn);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.footer_progress);

		listView = (PullToRefreshListView) findViewById(R.id.friend_list);
		listView.setAdapter(friendAdapter);
		listView.setOnItemClickListener(new FriendItemClickListener(this));
		listView.setOnRefreshListener(new FriendRefreshListener(this));
		loadingDialog = new LoadingDialog(this);
		handler = new FriendsLoadHandler(this, listView, friendAdapter, footerText, footerProgress);

		// First load: type 1 for page 1, which replaces the list and sets offset.
		startRequest(1, handler, 1);
	}

	final void startRequest(int type, Handler handler, int page) {
		new FriendsLoadThread(this, page, type, handler).start();
	}

	// Types 1 and 2 replace the list; type 3 appends friends not yet listed and returns the page info
	static ResultInfo applyLoadResult(MyFriends myFriends, int count, Object result, int loadType) {
		ResultInfo info = null;
		switch (loadType) {
			case 1:
			case 2: {
				FriendList friendList = (FriendList) result;
				// A full reload resets offset to this load's count. For example, a reload with
				// count 1 leaves offset 1, so the next pull up asks for page 2.
				myFriends.offset = count;
				myFriends.friends.clear();
				myFriends.friends.addAll(friendList.getFriends());
				break;
			}
			case 3: {
				FriendList friendList = (FriendList) result;
				info = friendList.getResultInfo();
				myFriends.offset += count;
				// Duplicates are detected by uid, stopping at the first match. With uids 4 and 9
				// listed and a page bringing 9 and 11, only the friend with uid 11 is added.
				if (myFriends.friends.size() > 0) {
					for (Friend friend : (List<Friend>) friendList.getFriends()) {
						boolean exists = false;
						Iterator iterator = myFriends.friends.iterator();
						while (iterator.hasNext()) {
							Friend listed = (Friend) iterator.next();
							if (friend.getUid() == listed.getUid()) {
								exists = true;
								break;
							}
						}
						if (!exists) {
							myFriends.friends.add(friend);
						}
					}
				} else {
					// With an empty list the whole page is added unchecked, so duplicates within
					// the page itself are kept.
					myFriends.friends.addAll(friendList.getFriends());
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

	/**
	 * The friends list pulled down loads page 1 anew, pulled up the next page. (SelectMyFriends has
	 * its own listener of this name.)
	 */
	static class FriendRefreshListener implements com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2<android.widget.ListView> {
		private final MyFriends activity;

		FriendRefreshListener(MyFriends activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<android.widget.ListView> refreshView) {
			// Type 2 with page 1 replaces the list, and applyLoadResult resets offset to the new
			// count.
			activity.startRequest(2, activity.handler, 1);
		}

		@Override
		public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<android.widget.ListView> refreshView) {
			// If offset is 3, page 4 is requested. offset only grows once applyLoadResult handles
			// the result, so a second pull up before then asks for the same page again.
			activity.startRequest(3, activity.handler, activity.offset + 1);
		}
	}
}
