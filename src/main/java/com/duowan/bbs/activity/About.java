/*
 * Shows the app's about screen. It logs an analytics event, wires the back button, writes the
 * installed version name into the version label, and opens feedback through a listener that is
 * given this activity. BaseActivity calls applyTheme when the night mode changes, and the
 * resume/pause pair reports screen time to the analytics agent.
 */
package com.duowan.bbs.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

public class About extends BaseActivity {
	private AppContext appContext;
	private TextView versionText;
	private Button feedbackButton;
	private View backButton;
	private TextView versionLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		appContext = (AppContext) getApplication();
		MobclickAgent.setDebugMode(false);
		MobclickAgent.onEvent(this, "About");

		// 返回按钮
		backButton = findViewById(R.id.backButton);
		backButton.setOnClickListener(UiHelper.createBackListener(About.this));

		// The lookup uses this app's own package name. If it fails, the exception is only logged
		// to stderr and the label is still filled below.
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);

			versionText = (TextView) findViewById(R.id.version);

			versionText.setText("版本：" + pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}

		feedbackButton = (Button) findViewById(R.id.feedback);

		// This is the same view id as versionText, so the text set on the next line is what the
		// label finally shows.
		versionLabel = (TextView) findViewById(R.id.version);

		versionLabel.setText("版本:" + appContext.getPackageInfo().versionName);

		feedbackButton.setOnClickListener(new FeedbackClickListener(this));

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
		ThemeManager.getInstance().applyBackButton(backButton);
	}


}
