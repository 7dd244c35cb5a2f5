/*
 * Keeps the "More" tab in step with the login state. onCreate reads the login uid (0 means logged
 * out) into lastUserId and loggedIn. It fills the status text, user name, avatar and login button,
 * and starts a CacheLoadThread whose CacheSizeHandler receives the cache size. onResume compares
 * those two fields with the current uid to detect a logout, a login or an account switch, redraws
 * to match, and reloads the avatar when AppContext.needRefresh is set. onActivityResult redraws
 * the same views after any child returns RESULT_OK, and the image-row listener toggles image
 * loading in place.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bbs.AppManager;
import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.util.AvatarUrl;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * "More" tab: shows the account name and avatar, links to the settings screens, and doubles the
 * logout button as a login button. It is registered with AppManager from onCreate until
 * onDestroy.
 */
public class MoreActivity extends BaseActivity {
	private RelativeLayout profileLayout;
	private RelativeLayout settingsLayout;
	private RelativeLayout cacheLayout;
	private RelativeLayout imageLayout;
	private RelativeLayout headerLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout aboutLayout;
	ImageView avatarView;
	private boolean imageLoadEnabled;
	/**
	 * True when the uid at the last check was non-zero. Only onCreate and onResume write it, so
	 * onActivityResult sees the value from the latest of those.
	 */
	boolean loggedIn;

	TextView statusText;
	TextView cacheSizeText;
	TextView userNameText;
	/**
	 * Uid seen at the last check; onResume compares it with the current uid to catch a switch from
	 * one account to another.
	 */
	private int lastUserId;
	TextView logoutButton;
	AppContext app;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		MobclickAgent.setDebugMode(false);
		MobclickAgent.onEvent(this, "More");
		// getAppManager() comes before every add or remove here, in onCreate and in onDestroy alike.
		AppManager.getAppManager();
		AppManager.addActivity(MoreActivity.this);
		context = this;
		app = (AppContext) getApplication();
		setContentView(R.layout.more_activity);
		lastUserId = app.getLoginUid();

		// A uid of 0 means no one is logged in.
		if (lastUserId == 0) {
			loggedIn = false;
		} else {
			loggedIn = true;
		}

		profileLayout = (RelativeLayout) findViewById(R.id.profile_layout);
		headerLayout = (RelativeLayout) findViewById(R.id.more_header_layout);
		imageLayout = (RelativeLayout) findViewById(R.id.image_layout);
		aboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
		cacheLayout = (RelativeLayout) findViewById(R.id.cache_layout);
		settingsLayout = (RelativeLayout) findViewById(R.id.settings_layout);
		feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
		statusText = (TextView) findViewById(R.id.more_image_status);
		cacheSizeText = (TextView) findViewById(R.id.more_cache_size);
		logoutButton = (TextView) findViewById(R.id.logout_button);
		userNameText = (TextView) findViewById(R.id.user_name);
		avatarView = (ImageView) findViewById(R.id.user_avatar);

		imageLoadEnabled = app.isImageLoadEnabled();

		profileLayout.setOnClickListener(new ProfileOpenClickListener(
				MoreActivity.this));

		// 显示当前状态
		if (!app.isImageLoadEnabled() || !loggedIn) {
			statusText.setText("未开启");
		} else {
			statusText.setText("已开启");
		}

		if (loggedIn) {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
					AvatarUrl.build(app.getLoginUid(), "small"), avatarView);
		}

		headerLayout
				.setOnClickListener(new ImageQualityClickListener(MoreActivity.this));

		settingsLayout.setOnClickListener(new SettingsClickListener(
				MoreActivity.this));

		if (!loggedIn) {
			userNameText.setText("当前未登录");
		} else {
			userNameText.setText(app.getPref("user.name"));
		}

		feedbackLayout.setOnClickListener(new FeedbackClickListener(
				MoreActivity.this));

		// Cache size is measured on a background thread and reaches the UI through
		// CacheSizeHandler, not through this method.
		new CacheLoadThread(this, new CacheSizeHandler(this)).start();
		cacheLayout.setOnClickListener(new CacheClickListener(
				MoreActivity.this));

		imageLayout.setOnClickListener(new ImageSettingClickListener(
				MoreActivity.this));

		aboutLayout.setOnClickListener(new AboutClickListener(
				MoreActivity.this));

		// Uses app.isLogin() rather than loggedIn. The button shows login or logout according
		// to the current state.
		if (app.isLogin()) {
			logoutButton.setBackgroundResource(R.drawable.logout);
			logoutButton.setText("退出登录");
		} else {
			logoutButton.setBackgroundResource(R.drawable.login_button);
			logoutButton.setText("登录");
		}

		logoutButton.setOnClickListener(new LogoutClickListener(
				MoreActivity.this));
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		AppManager.getAppManager();
		AppManager.removeActivity(MoreActivity.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnIntent);
		// Any request code is accepted and only RESULT_OK redraws. loggedIn is not re-read here,
		// while the avatar and button follow app.isLogin().
		switch (resultCode) {
		case RESULT_OK:
			if (!app.isImageLoadEnabled() || !loggedIn) {
				statusText.setText("未开启");
			} else {
				statusText.setText("已开启");
			}
			if (!loggedIn) {
				userNameText.setText("当前未登录");
			} else {
				userNameText.setText(app.getPref("user.name"));
			}
			// Only switches the button to logout; a logged-out state is redrawn by onResume, which
			// runs after onActivityResult.
			if (app.isLogin()) {
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
						AvatarUrl.build(app.getLoginUid(), "small"),
						avatarView);
				logoutButton.setBackgroundResource(R.drawable.logout);
				logoutButton.setText("退出登录");
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Logged out since the last check: for example, loggedIn true with lastUserId 5 and a
		// current uid of 0 resets both fields.
		if (loggedIn && (app.getLoginUid() == 0)) {
			lastUserId = 0;
			loggedIn = false;
			statusText.setText("未开启");
			userNameText.setText("当前未登录");
		} else if ((!loggedIn && (app.getLoginUid() > 0))
				|| ((loggedIn && (lastUserId != app.getLoginUid())))) {
			lastUserId = app.getLoginUid();
			loggedIn = true;
			statusText.setText(app.isImageLoadEnabled() ? "已开启" : "未开启");
			userNameText.setText(app.getPref("user.name"));
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
					AvatarUrl.build(app.getLoginUid(), "small"), avatarView);

		} else {
			if (!app.isImageLoadEnabled() || !loggedIn) {
				statusText.setText("未开启");
			} else {
				statusText.setText("已开启");
			}
			if (!loggedIn) {
				userNameText.setText("当前未登录");
			} else {
				userNameText.setText(app.getPref("user.name"));
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
						AvatarUrl.build(app.getLoginUid(), "small"),
						avatarView);
			}
		}

		// needRefresh is static and is cleared only here, while logged in; while logged out it
		// stays set for a later resume.
		if (AppContext.needRefresh && app.isLogin()) {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
					AvatarUrl.build(app.getLoginUid(), "small"), avatarView);
			AppContext.needRefresh = false;
		}

		// Logged out: the default avatar replaces whatever image the view held.
		if (!app.isLogin()) {
			avatarView.setImageResource(R.drawable.avatar_127);
		}
		if (app.isLogin()) {
			logoutButton.setBackgroundResource(R.drawable.logout);
			logoutButton.setText("退出登录");
		} else {
			logoutButton.setBackgroundResource(R.drawable.login_button);
			logoutButton.setText("登录");
		}

	}

	/**
	 * The header row gets the plain row style, the settings row the last-row style and every other
	 * row the check-row style; labels and values get the item and label styles.
	 */
	@Override
	public final void applyTheme() {
		ThemeManager.getInstance().applyTitleTheme(context, findViewById(R.id.title));
		ThemeManager.getInstance().applyRowTheme(headerLayout);
		ThemeManager.getInstance().applyLastRowTheme(settingsLayout);
		ThemeManager.getInstance().applyCheckRowTheme(cacheLayout);
		ThemeManager.getInstance().applyCheckRowTheme(profileLayout);
		ThemeManager.getInstance().applyCheckRowTheme(feedbackLayout);
		ThemeManager.getInstance().applyCheckRowTheme(aboutLayout);
		ThemeManager.getInstance().applyCheckRowTheme(imageLayout);
		ThemeManager.getInstance().applyItemTheme(context, findViewById(R.id.avatar_label));
		ThemeManager.getInstance().applyItemTheme(context, findViewById(R.id.settings_label));
		ThemeManager.getInstance().applyItemTheme(context, findViewById(R.id.cache_label));
		ThemeManager.getInstance().applyItemTheme(context, findViewById(R.id.feedback_label));
		ThemeManager.getInstance().applyItemTheme(context, findViewById(R.id.profile_label));
		ThemeManager.getInstance().applyItemTheme(context, findViewById(R.id.image_label));
		ThemeManager.getInstance().applyItemTheme(context, findViewById(R.id.about_label));
		ThemeManager.getInstance().applyLabelTheme(context, statusText);
		ThemeManager.getInstance().applyLabelTheme(context, userNameText);
		ThemeManager.getInstance().applyLabelTheme(context, cacheSizeText);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		// Hands back to UiHelper.confirmExit instead of calling super, so this screen is not
		// finished here.
		UiHelper.confirmExit(MoreActivity.this);
	}

	/**
	 * The image row: turns the pictures in posts off (image quality "no") or back on ("auto"), and
	 * shows the new state. MoreThreadView has its own listener of this name.
	 */
	static class ImageSettingClickListener implements View.OnClickListener {
		/**
		 * The activity whose app and statusText the click reads and writes.
		 */
		private final MoreActivity activity;

		ImageSettingClickListener(MoreActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// A two-way toggle: while enabled it writes "no", otherwise "auto", so a "high" or
			// "low" setting becomes "no" on the first tap and "auto" on the second.
			activity.app.setImageQuality(activity.app.isImageLoadEnabled() ? "no" : "auto");
			// Reads the setting back after the write, and shows "已开启" only when a user is also
			// logged in.
			activity.statusText.setText(activity.app.isImageLoadEnabled() && activity.loggedIn ? "已开启" : "未开启");
		}
	}
}
