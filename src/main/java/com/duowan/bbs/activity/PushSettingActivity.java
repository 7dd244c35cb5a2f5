/*
 * Shows four switches for message push: the master push switch and the sound, vibrate and LED
 * options. On open, the master switch mirrors the stored push setting, and the three options show
 * their own stored settings only when push is on; otherwise they are drawn off. A logged-out user
 * sees every switch off. Switch state is shown only through theming in setSwitchState. Clicks go
 * to PushSwitchListener for the master switch and to one shared PushOptionListener for the three
 * options.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

public class PushSettingActivity extends BaseActivity {

	AppContext appContext;
	View pushSwitchView;
	View soundSwitchView;
	View vibrateSwitchView;
	View ledSwitchView;
	/**
	 * Read from AppContext in onCreate and false until then.
	 */
	boolean pushEnabled = false;
	private ImageView backButton;
	private Context context;
	Activity activity;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.setDebugMode(false);
		MobclickAgent.onEvent(this, "PmPushSetting");
		appContext = (AppContext) getApplication();
		activity = this;
		setContentView(R.layout.push_setting_screen);
		context = this;

		backButton = (ImageView) findViewById(R.id.header_back_button);
		backButton.setOnClickListener(UiHelper.createBackListener(this));
		pushEnabled = appContext.isPushEnabled();

		pushSwitchView = findViewById(R.id.enable_pm_switch);
		soundSwitchView = findViewById(R.id.enable_sound_switch);
		vibrateSwitchView = findViewById(R.id.enable_vibrate_switch);
		ledSwitchView = findViewById(R.id.enable_led_switch);

		// Login is checked first, so the stored settings are ignored for a logged-out user even
		// when push is enabled.
		if (appContext.isLogin()) {
			if (pushEnabled) {
				setSwitchState(soundSwitchView, appContext.isPushSoundEnabled());
				setSwitchState(vibrateSwitchView, appContext.isPushVibrateEnabled());
				setSwitchState(ledSwitchView, appContext.isPushLedEnabled());
			} else {
				setSwitchState(soundSwitchView, false);
				setSwitchState(vibrateSwitchView, false);
				setSwitchState(ledSwitchView, false);
			}
			setSwitchState(pushSwitchView, pushEnabled);
		} else {
			setSwitchState(soundSwitchView, false);
			setSwitchState(vibrateSwitchView, false);
			setSwitchState(ledSwitchView, false);
			setSwitchState(pushSwitchView, false);
		}

		pushSwitchView.setOnClickListener(new PushSwitchListener(this));

		// A single instance serves all three options, so it has to tell them apart by the view it
		// receives.
		PushOptionListener switchClickListener = new PushOptionListener(this);
		soundSwitchView.setOnClickListener(switchClickListener);
		vibrateSwitchView.setOnClickListener(switchClickListener);
		ledSwitchView.setOnClickListener(switchClickListener);

	}

	/**
	 * On and off here are only visual states applied through ThemeManager; nothing is stored.
	 */
	static void setSwitchState(View v, boolean state) {
		if (!state)
			ThemeManager.getInstance().themeSwitchOff(v);
		else
			ThemeManager.getInstance().themeSwitchOn(v);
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
		ThemeManager.getInstance().themeBackButton(backButton);
		ThemeManager.getInstance().themeFirstItem(findViewById(R.id.enable_pm_layout));
		ThemeManager.getInstance().themeMiddleItem(findViewById(R.id.enable_sound_layout));
		ThemeManager.getInstance().themeMiddleItem(findViewById(R.id.enable_vibrate_layout));
		ThemeManager.getInstance().themeLastItem(findViewById(R.id.enable_led_layout));
		ThemeManager.getInstance().themeLabel(context, findViewById(R.id.enable_pm_text));
		ThemeManager.getInstance().themeLabel(context, findViewById(R.id.enable_sound_text));
		ThemeManager.getInstance().themeLabel(context, findViewById(R.id.enable_vibrate_text));
		ThemeManager.getInstance().themeLabel(context, findViewById(R.id.enable_led_text));
		ThemeManager.getInstance().themeTopBar(context, findViewById(R.id.top_bar));

	}
}
