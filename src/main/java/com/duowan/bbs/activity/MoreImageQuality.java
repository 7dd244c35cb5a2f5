/*
 * Lets the user choose the image quality from four rows stored as "auto", "high", "low" and "no",
 * the same strings MoreActivity's image toggle writes. onCreate reads the setting into quality and
 * puts the check drawable on the matching row. Unlike the three-option screens, the check views
 * here are package fields and each listener receives only the activity, so the listeners reach the
 * checks through it. applyTheme also styles a description under each option.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

public class MoreImageQuality extends BaseActivity {
	private View titleBar;
	private RelativeLayout autoLayout;
	private RelativeLayout highLayout;
	private RelativeLayout lowLayout;
	private RelativeLayout noLayout;
	AppContext app;
	private Context context;
	/**
	 * Package-private so the row listeners, which hold only the activity, can reach the marks.
	 */
	ImageView autoCheck;
	ImageView highCheck;
	ImageView lowCheck;
	ImageView noCheck;
	/**
	 * The setting as read in onCreate; nothing here refreshes it after a tap.
	 */
	private String quality;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.setDebugMode(false);
		MobclickAgent.onEvent(this, "MoreImageSetting");
		context = this;
		// Uses AppContext.getInstance() rather than casting getApplication() as the sibling
		// screens do.
		app = AppContext.getInstance();
		setContentView(R.layout.activity_more_imagequality);

		autoLayout = (RelativeLayout) findViewById(R.id.image_quality_auto_layout);
		highLayout = (RelativeLayout) findViewById(R.id.image_quality_high_layout);
		lowLayout = (RelativeLayout) findViewById(R.id.image_quality_low_layout);
		noLayout = (RelativeLayout) findViewById(R.id.image_quality_none_layout);
		autoCheck = (ImageView) findViewById(R.id.image_quality_auto_check);
		highCheck = (ImageView) findViewById(R.id.image_quality_high_check);
		lowCheck = (ImageView) findViewById(R.id.image_quality_low_check);
		noCheck = (ImageView) findViewById(R.id.image_quality_none_check);
		titleBar = findViewById(R.id.titlebar_button);

		titleBar.setOnClickListener(UiHelper.createBackListener(MoreImageQuality.this));

		// equals is called on the value, so it must not be null; a value outside the four leaves
		// no row checked.
		quality = app.getImageQuality();
		if (quality.equals("auto"))
			autoCheck.setImageResource(R.drawable.table_cellcheck);
		else if (quality.equals("high"))
			highCheck.setImageResource(R.drawable.table_cellcheck);
		else if (quality.equals("low"))
			lowCheck.setImageResource(R.drawable.table_cellcheck);
		else if (quality.equals("no"))
			noCheck.setImageResource(R.drawable.table_cellcheck);

		// Rows run top to bottom as auto, high, low, no, matching the first, option, option and
		// last-row styles in applyTheme.
		autoLayout.setOnClickListener(new AutoQualityClickListener(this));
		highLayout.setOnClickListener(new HighQualityClickListener(this));
		lowLayout.setOnClickListener(new LowQualityClickListener(this));
		noLayout.setOnClickListener(new NoQualityClickListener(this));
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
		ThemeManager.getInstance().applyTitleBarTheme(titleBar);
		ThemeManager.getInstance().applyRowTheme(autoLayout);
		ThemeManager.getInstance().applyOptionRowTheme(highLayout);
		ThemeManager.getInstance().applyOptionRowTheme(lowLayout);
		ThemeManager.getInstance().applyLastRowTheme(noLayout);
		ThemeManager.getInstance().applyItemTheme(context,
				findViewById(R.id.image_quality_auto_label));
		ThemeManager.getInstance().applyItemTheme(context,
				findViewById(R.id.image_quality_high_label));
		ThemeManager.getInstance().applyItemTheme(context,
				findViewById(R.id.image_quality_low_label));
		ThemeManager.getInstance().applyItemTheme(context,
				findViewById(R.id.image_quality_none_label));
		ThemeManager.getInstance().applyLabelTheme(context,
				findViewById(R.id.image_quality_auto_desc));
		ThemeManager.getInstance().applyLabelTheme(context,
				findViewById(R.id.image_quality_high_desc));
		ThemeManager.getInstance().applyLabelTheme(context,
				findViewById(R.id.image_quality_low_desc));
		ThemeManager.getInstance().applyLabelTheme(context,
				findViewById(R.id.image_quality_none_desc));
		ThemeManager.getInstance().applyTitleTheme(context,
				findViewById(R.id.title));
	}

}
