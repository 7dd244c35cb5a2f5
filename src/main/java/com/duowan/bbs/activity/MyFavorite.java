/*
 * Lists the forums a user follows, either the logged-in user's or those of the uid passed in the
 * launching intent. onCreate resolves the user, then sets the title and the edit and delete
 * buttons, which are hidden for another user's list. It builds the adapter over followedForums and
 * forumIdSet and starts a FavoriteLoadThread that reports to FavoriteLoadHandler. The static
 * applyLoadResult merges a loaded FollowedForumList into followedForums, the same list object the
 * adapter was built over.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.adapter.FollowedForumAdapter;
import com.duowan.bbs.model.FollowedForumList;
import com.duowan.bbs.model.ResultInfo;
import com.duowan.bbs.model.ThreadForum;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MyFavorite extends BaseActivity {

	private ImageView backButton;
	private TextView titleLabel;
	private CheckBox selectAllBox;
	Button editButton;
	Button deleteButton;
	private InputMethodManager inputMethodManager;
	FollowedForumAdapter adapter;

	private TextView footerText;
	private ProgressBar footerProgress;
	private Context context;

	int userId;
	private boolean isOwnProfile = true;
	PullToRefreshListView listView;
	View footerView;
	private View rootView;

	Handler handler;
	AppContext app;

	/**
	 * Handed to the adapter in onCreate and changed only in place by applyLoadResult in this
	 * class.
	 */
	List followedForums = new ArrayList();
	/**
	 * Set handed to the adapter together with the list; this class only creates it.
	 */
	Set forumIdSet = new HashSet();

	private List forumList = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = LayoutInflater.from(this).inflate(R.layout.activity_my_favorite2, null);
		setContentView(rootView);
		app = (AppContext) getApplication();
		context = this;

		MobclickAgent.setDebugMode(false);
		MobclickAgent.onEvent(this, "MyFavorite");

		// An intent "uid" extra takes precedence; without one the logged-in uid is the default.
		userId = getIntent().getIntExtra("uid", app.getLoginUid());
		// An explicit uid of 0 also falls back to the login. If that is 0 too, there is no user to
		// show, so a toast is raised and onCreate returns before any view, adapter or load is set
		// up.
		if (userId == 0) {
			userId = app.getLoginUid();
			if (userId == 0) {
				UiHelper.showToast(this, "用户不存在，无法获取关注板块");
				return;
			}
		}
		// Any uid other than the logged-in one marks the list as someone else's, which picks the
		// title and hides the editing buttons below.
		if (userId != app.getLoginUid())
			isOwnProfile = false;

		backButton = (ImageView) findViewById(R.id.back_button);
		titleLabel = (TextView) findViewById(R.id.title_label);
		deleteButton = (Button) findViewById(R.id.delete);
		editButton = (Button) findViewById(R.id.edit);
		selectAllBox = (CheckBox) findViewById(R.id.selectAll);

		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		backButton.setOnClickListener(UiHelper.createBackListener(this));

		if (isOwnProfile)
			titleLabel.setText("我关注的板块");
		else {
			titleLabel.setText("TA关注的板块");
			deleteButton.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
		}

		// Listeners are attached even when the buttons are GONE; a GONE view cannot be tapped.
		editButton.setOnClickListener(new FavoriteEditClickListener(this));

		deleteButton.setOnClickListener(new FavoriteDeleteClickListener(this));

		adapter = new FollowedForumAdapter(this, followedForums, forumIdSet);

		footerView = getLayoutInflater().inflate(R.layout.loading_indicator, null);
		footerText = (TextView) footerView.findViewById(R.id.refresh_btn);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.footer_progress);

		listView = (PullToRefreshListView) findViewById(R.id.list);
		// Pull-to-refresh is turned off, so this list only loads through the startLoad call in
		// onCreate.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new FavoriteItemClickListener(this));

		// The handler receives the list, adapter and footer views it works on. It must exist
		// before startLoad, because the thread is given it to report to.
		handler = new FavoriteLoadHandler(this, listView, adapter, footerText, footerProgress);
		startLoad(handler);

	}

	final void startLoad(Handler handler) {
		// Loading runs off the main thread: each call starts a fresh FavoriteLoadThread that
		// reports to the given handler.
		new FavoriteLoadThread(this, handler).start();
	}

	// Types 1 and 2 replace the list; type 3 appends forums not yet listed and returns the page info
	static ResultInfo applyLoadResult(MyFavorite favorite, Object result, int loadType) {
		// Stays null for types 1 and 2 and for any unknown type; only a type 3 load returns the
		// result's ResultInfo.
		ResultInfo info = null;
		switch (loadType) {
			case 1:
			case 2: {
				// The result must be a FollowedForumList; otherwise the cast throws
				// ClassCastException.
				FollowedForumList forums = (FollowedForumList) result;
				favorite.followedForums.clear();
				favorite.followedForums.addAll(forums.getForums());
				break;
			}
			case 3: {
				FollowedForumList forums = (FollowedForumList) result;
				info = forums.getResultInfo();
				// Duplicates are detected by fid. With listed fids 3 and 5 and a page bringing 5
				// and 8, only the forum with fid 8 is added. Each incoming forum is compared
				// against the whole list, so the work grows with both sizes.
				if (favorite.followedForums.size() > 0) {
					for (ThreadForum forum : (ArrayList<ThreadForum>) forums.getForums()) {
						boolean exists = false;
						Iterator iterator = favorite.followedForums.iterator();
						while (iterator.hasNext()) {
							ThreadForum listed = (ThreadForum) iterator.next();
							if (forum.getFid() == listed.getFid()) {
								exists = true;
								break;
							}
						}
						if (!exists) {
							favorite.followedForums.add(forum);
						}
					}
				} else {
					// With an empty list the whole page is added unchecked, so duplicates within
					// the page itself are kept.
					favorite.followedForums.addAll(forums.getForums());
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

		ThemeManager.getInstance().styleButtonBackground(editButton);
		ThemeManager.getInstance().styleButtonText(context, editButton);
		ThemeManager.getInstance().styleButtonBackground(deleteButton);
		ThemeManager.getInstance().styleButtonText(context, deleteButton);

		ThemeManager.getInstance().styleRootBackground(this, rootView);
		ThemeManager.getInstance().styleListView(this, listView);

	}

}
