/*
 * Lets the user pick when avatars load, from three rows stored as "always", "wifi" or "none".
 * onCreate reads the setting from AppContext and puts the check drawable on the matching row. It
 * gives each row listener all three check views, so a tap can move the mark. Any other stored
 * value leaves every row unchecked. applyTheme styles the first, middle and last rows differently.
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

public class MoreAvatar extends BaseActivity  {
	private View titleBar;
	private RelativeLayout alwaysLayout;
	private RelativeLayout wifiLayout;
	private RelativeLayout neverLayout;
	AppContext app;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_avatar);
		MobclickAgent.setDebugMode(false);
		MobclickAgent.onEvent(this, "MoreAvatar");
		context = this; app = (AppContext)this.getApplication();
		alwaysLayout = (RelativeLayout)findViewById(R.id.avatar_always_layout);
		wifiLayout = (RelativeLayout)findViewById(R.id.avatar_wifi_layout);
		neverLayout = (RelativeLayout)findViewById(R.id.avatar_never_layout);
		ImageView alwaysCheck = (ImageView)findViewById(R.id.avatar_always_check);
		ImageView wifiCheck = (ImageView)findViewById(R.id.avatar_wifi_check);
		ImageView neverCheck = (ImageView)findViewById(R.id.avatar_never_check);
		titleBar = findViewById(R.id.titlebar_button);
		
		titleBar.setOnClickListener(UiHelper.createBackListener(this));
		
		// equals is called on the setting, so it must not be null; only the three listed values
		// mark a row.
		String setting = app.getAvatarSetting();
		if (setting.equals("always")) alwaysCheck.setImageResource(R.drawable.table_cellcheck);
		else if (setting.equals("wifi")) wifiCheck.setImageResource(R.drawable.table_cellcheck);
		else if (setting.equals("none")) neverCheck.setImageResource(R.drawable.table_cellcheck);
		
		// Every listener receives the same three check views in the same order: always, wifi,
		// never.
		alwaysLayout.setOnClickListener(new AlwaysAvatarClickListener(this, alwaysCheck, wifiCheck, neverCheck));
		wifiLayout.setOnClickListener(new WifiAvatarClickListener(this, alwaysCheck, wifiCheck, neverCheck));
		neverLayout.setOnClickListener(new NeverAvatarClickListener(this, alwaysCheck, wifiCheck, neverCheck));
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
	

	/**
	 * Row styles follow position: the top row gets the row style, the middle one the option style
	 * and the bottom one the last-row style.
	 */
	@Override
	public final void applyTheme() {
		ThemeManager.getInstance().applyTitleBarTheme(titleBar);
        ThemeManager.getInstance().applyRowTheme(alwaysLayout);
        ThemeManager.getInstance().applyOptionRowTheme(wifiLayout);
        ThemeManager.getInstance().applyLastRowTheme(neverLayout);
        ThemeManager.getInstance().applyItemTheme(context, findViewById(R.id.avatar_always_label));
        ThemeManager.getInstance().applyItemTheme(context, findViewById(R.id.avatar_wifi_label));
        ThemeManager.getInstance().applyItemTheme(context, findViewById(R.id.avatar_never_label));
		ThemeManager.getInstance().applyTitleTheme(context, findViewById(R.id.title));
	}
	



	
	
}
