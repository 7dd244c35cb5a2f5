/*
 * Settings screen for how threads are displayed: each of the image quality, summary, avatar and
 * font size choices, plus an image switch, is a tappable row, and each label shows the value
 * currently held by the application object. onCreate binds the rows and labels, fills the labels
 * and gives each row its own click listener object holding this activity. onResume fills the
 * labels again, so a value stored while the screen was hidden shows on return. applyTheme restyles
 * the rows, dividers, labels, background and switch icon through the shared ThemeManager.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

public class MoreThreadView extends BaseActivity {

	/**
	 * Holds this activity; it is passed to the ThemeManager calls that need a Context.
	 */
	Context context;
	private View backButton;

	private RelativeLayout rowImageSetting;
	private RelativeLayout rowSummary;
	private RelativeLayout rowAvatar;
	private RelativeLayout rowFontSize;
	private RelativeLayout rowImage;

	private TextView imageSettingLabel;
	private TextView summaryLabel;
	private TextView avatarLabel;
	private TextView fontSizeLabel;
	private ImageView imageIcon;

	/**
	 * Last values read from the application object; loadSettingLabels refreshes them on each call
	 * and uses them only there, to build resource names.
	 */
	private String avatarMode;
	private String summaryMode;
	private String fontSizeMode;
	private String imageSettingMode;

	AppContext app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_more_thread_view);
		MobclickAgent.setDebugMode(false);
		MobclickAgent.onEvent(this, "MoreThreadView");

		app = (AppContext) getApplication();
		context = this;
		rowImage = (RelativeLayout) findViewById(R.id.rowImage);
		rowImageSetting = (RelativeLayout) findViewById(R.id.rowImageSetting);
		rowSummary = (RelativeLayout) findViewById(R.id.rowSummary);
		rowAvatar = (RelativeLayout) findViewById(R.id.rowAvatar);
		rowFontSize = (RelativeLayout) findViewById(R.id.rowFontSize);
		imageSettingLabel = (TextView) findViewById(R.id.imageSettingLabel);
		summaryLabel = (TextView) findViewById(R.id.summaryLabel);
		avatarLabel = (TextView) findViewById(R.id.avatarLabel);
		fontSizeLabel = (TextView) findViewById(R.id.fontSizeLabel);
		imageIcon = (ImageView) findViewById(R.id.imageIcon);

		backButton = findViewById(R.id.back_button);
		backButton.setOnClickListener(UiHelper.createBackListener(this));

		// Runs here and again in onResume, which always follows onCreate, so on first start the
		// labels are filled twice.
		loadSettingLabels();

		// The image quality row opens MoreImageQuality; the other rows get their own listener
		// types, each given this activity.
		rowImageSetting.setOnClickListener(new ImageSettingClickListener(this));
		rowSummary.setOnClickListener(new SummarySettingClickListener(this));
		rowAvatar.setOnClickListener(new AvatarSettingClickListener(this));
		rowFontSize.setOnClickListener(new FontSizeSettingClickListener(this));
		rowImage.setOnClickListener(new ImageRowClickListener(this));
	}

	@Override
	public final void applyTheme() {
		ThemeManager.getInstance().styleBackButton(backButton);

		ThemeManager.getInstance().themeFirstItem(rowImageSetting);
		ThemeManager.getInstance().themeFirstItem(rowSummary);
		ThemeManager.getInstance().themeFirstItem(rowAvatar);
		ThemeManager.getInstance().themeFirstItem(rowFontSize);
		ThemeManager.getInstance().themeFirstItem(rowImage);

		// The icon's on or off look comes from the application's image-row flag as it stands at
		// the moment the theme is applied.
		if (app.isImageRowChecked()) {
			ThemeManager.getInstance().themeSwitchOn(imageIcon);
		} else {
			ThemeManager.getInstance().themeSwitchOff(imageIcon);
		}

		ThemeManager.getInstance().applyDivider(context, findViewById(R.id.divideImageRow));
		ThemeManager.getInstance().applyDivider(context, findViewById(R.id.divideSummaryRow));
		ThemeManager.getInstance().applyDivider(context, findViewById(R.id.divideAvatarRow));
		ThemeManager.getInstance().applyDivider(context, findViewById(R.id.divideFontSizeRow));
		ThemeManager.getInstance().applyDivider(context, findViewById(R.id.divideImageIconRow));

		ThemeManager.getInstance().applyStyle(context, imageSettingLabel);
		ThemeManager.getInstance().applyStyle(context, summaryLabel);
		ThemeManager.getInstance().applyStyle(context, avatarLabel);
		ThemeManager.getInstance().applyStyle(context, fontSizeLabel);

		ThemeManager.getInstance().applyBackground(context, findViewById(R.id.rootView));
	}

	// Each label text is looked up by resource name from the current setting value
	private void loadSettingLabels() {
		avatarMode = app.getAvatarSetting();
		summaryMode = app.getSummarySetting();
		fontSizeMode = app.getFontSize();
		imageSettingMode = app.getImageQuality();

		// The resource name is a prefix plus the stored value: a stored image quality v looks up
		// the string resource named setimage_v in this package. getIdentifier returns 0 when no
		// resource has that name.
		int label = getResources().getIdentifier("setimage_" + imageSettingMode, "string", getPackageName());
		imageSettingLabel.setText(label);
		label = getResources().getIdentifier("setsummary_" + summaryMode, "string", getPackageName());
		summaryLabel.setText(label);
		label = getResources().getIdentifier("setavatar_" + avatarMode, "string", getPackageName());
		avatarLabel.setText(label);
		label = getResources().getIdentifier("setfontsize_" + fontSizeMode, "string", getPackageName());
		fontSizeLabel.setText(label);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloading on each resume picks up any change to the stored settings made while another
		// screen was in front.
		loadSettingLabels();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/** The image quality row opens its chooser. */
	static class ImageSettingClickListener extends StartScreenListener {

		ImageSettingClickListener(MoreThreadView a) {
			super(a, MoreImageQuality.class, -1);
		}
	}
}
