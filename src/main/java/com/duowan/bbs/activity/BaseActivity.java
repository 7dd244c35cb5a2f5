/*
 * Base for the app's screens. Each instance registers with AppManager on create and unregisters on
 * destroy, reports resume and pause to StatsAgent, and reapplies the night/day theme on resume.
 * Subclasses override applyTheme to restyle their own views, while applyThemeToViews handles the
 * shared top and bottom bars.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.AppManager;
import com.duowan.bbs.R;
import com.duowan.bbs.util.ThemeManager;
import com.yy.statistics.api.StatsAgent;

public class BaseActivity extends Activity {
	private boolean nightMode;
	private AppContext appContext;
	private View topBar;
	private View bottomBar;
	private boolean firstResume = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = AppContext.getInstance();
		// This is the mode the views were last styled for; onResume compares it with the current
		// setting.
		nightMode=appContext.isNightMode();
		// 添加Activity到堆栈
		AppManager.getAppManager();
		AppManager.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 从堆栈中移除Activity
        AppManager.getAppManager();
        AppManager.removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // The bars are looked up on the first resume because subclasses call setContentView after
        // super.onCreate, so the views do not exist yet in onCreate.
        if (firstResume) {
        	topBar = findViewById(R.id.top_bar);
        	bottomBar = findViewById(R.id.bottom_bar);
        }
		// The && binds first. The views are restyled on the first resume only if night mode is on,
		// and later whenever the setting differs from nightMode, for example stored false and now
		// true.
		if (firstResume && nightMode || nightMode != appContext.isNightMode()) {
			ThemeManager.getInstance().setNightMode(appContext.isNightMode());
			applyThemeToViews();
			applyTheme();
			nightMode = appContext.isNightMode();
		}
		firstResume = false;
		StatsAgent.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatsAgent.getInstance().onPause(this, AppContext.appKey);
	}

	public final void applyThemeToViews() {
		if(topBar != null) {
			ThemeManager.getInstance().applyTopBar(topBar);
		}

		if (bottomBar != null) {
			ThemeManager.getInstance().applyBottomBar(this, bottomBar);
		}
		
	}

	public void applyTheme() {
	}
}
