/*
 * Shows a list of hot threads that the launching Intent supplies as a serializable ArrayList under
 * "hotThread"; this screen fetches nothing itself. The list goes to HotThreadAdapter, item clicks
 * go to HotThreadItemClickListener, and applyTheme restyles the back button and the title bar.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.adapter.HotThreadAdapter;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 热门帖子列表 Activity
 */
public class HotThreadActivity extends BaseActivity {
	// 返回button
	private ImageView backButton;
	private AppContext app;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 友盟统计
		MobclickAgent.setDebugMode(false);
		// Records an analytics event named "HotThread" each time the screen is created.
		MobclickAgent.onEvent(this, "HotThread");
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must come before setContentView, which is why the title is hidden
		// first.
		setContentView(R.layout.hotthread_main);

		backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setOnClickListener(UiHelper.createBackListener(this));

		app = AppContext.getInstance();
		context = this;
		ListView listview = (ListView) findViewById(R.id.hotthread_listview);

		// If the extra is absent, getSerializableExtra returns null and the adapter receives null.
		ArrayList threadList = (ArrayList) getIntent()
				.getSerializableExtra("hotThread");

		HotThreadAdapter adapter = new HotThreadAdapter(this, threadList);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new HotThreadItemClickListener(this));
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
		// Uses the context field set in onCreate, so it applies only after creation.
		ThemeManager.getInstance().applyBackground(context, findViewById(R.id.title_layout));
	}

}
