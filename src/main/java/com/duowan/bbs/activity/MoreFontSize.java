/*
 * Lets the user pick the font size from three rows stored as "big", "mid" or "small". onCreate
 * reads app.getFontSize() and puts the check drawable on the matching row. It gives each row's
 * listener all three check views in the order big, mid, small. Any other stored value leaves no
 * row checked. applyTheme gives the top, middle and bottom rows the row, option-row and last-row
 * styles.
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

public class MoreFontSize extends BaseActivity {
	private View titleBar;
	private RelativeLayout bigLayout;
	private RelativeLayout midLayout;
	private RelativeLayout smallLayout;
	AppContext app;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_font_size);
		MobclickAgent.setDebugMode(false);
		MobclickAgent.onEvent(this, "MoreFontSize");
		context = this; app = (AppContext)this.getApplication();
		bigLayout = (RelativeLayout)findViewById(R.id.font_size_big_layout);
		midLayout = (RelativeLayout)findViewById(R.id.font_size_mid_layout);
		smallLayout = (RelativeLayout)findViewById(R.id.font_size_small_layout);
		ImageView bigCheck = (ImageView)findViewById(R.id.font_size_big_check);
		ImageView midCheck = (ImageView)findViewById(R.id.font_size_mid_check);
		ImageView smallCheck = (ImageView)findViewById(R.id.font_size_small_check);
		titleBar = findViewById(R.id.titlebar_button);
		
		titleBar.setOnClickListener(UiHelper.createBackListener(this));
		
		// equals is called on the setting, so it must not be null; a stored "medium", for example,
		// would match no branch and show no check.
		String setting = app.getFontSize();
		if (setting.equals("big")) bigCheck.setImageResource(R.drawable.table_cellcheck);
		else if (setting.equals("mid")) midCheck.setImageResource(R.drawable.table_cellcheck);
		else if (setting.equals("small")) smallCheck.setImageResource(R.drawable.table_cellcheck);
		
		// Each listener also gets this activity, through which it can reach the package-private
		// app field.
		bigLayout.setOnClickListener(new BigFontClickListener(this, bigCheck, midCheck, smallCheck));
		midLayout.setOnClickListener(new MidFontClickListener(this, bigCheck, midCheck, smallCheck));
		smallLayout.setOnClickListener(new SmallFontClickListener(this, bigCheck, midCheck, smallCheck));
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
	 * The theme goes on by row position first, then on the three labels and the title.
	 */
	@Override
	public final void applyTheme() {
		ThemeManager.getInstance().applyTitleBarTheme(titleBar);
        ThemeManager.getInstance().applyRowTheme(bigLayout);
        ThemeManager.getInstance().applyOptionRowTheme(midLayout);
        ThemeManager.getInstance().applyLastRowTheme(smallLayout);
        ThemeManager.getInstance().applyItemTheme(context, findViewById(R.id.font_size_big_label));
        ThemeManager.getInstance().applyItemTheme(context, findViewById(R.id.font_size_mid_label));
        ThemeManager.getInstance().applyItemTheme(context, findViewById(R.id.font_size_small_label));
		ThemeManager.getInstance().applyTitleTheme(context, findViewById(R.id.title));
	}
	



	
	
}
