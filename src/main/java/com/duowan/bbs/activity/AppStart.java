/*
 * Splash screen that fades in the layout, shows the version and decides where to go next. A
 * serializable paramsMap extra may carry a webToken, which opens LoginActivity when nobody is
 * logged in, and a forumId; without a forumId the plain fid extra is used. The forum id is kept in
 * a field so startMainActivity can pass it on as the fid extra. The screen also merges stored
 * cookie parts into a single user.cookie property.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.common.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AppStart extends BaseActivity {

	private AppContext appContext;
	private TextView versionText;
	String forumId;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {  
    	super.onCreate(savedInstanceState);
		MobclickAgent.setDebugMode(false);
		MobclickAgent.onEvent(this, "AppStart"); 
		appContext = AppContext.getInstance();
    	
		View view = View.inflate(this, R.layout.appstart, null);
		setContentView(view);    
		
		versionText = (TextView) findViewById(R.id.versionText);
		versionText.setText("v" + appContext.getPackageInfo().versionName);
        
        Intent intent = getIntent();
        @SuppressWarnings("unchecked")
		HashMap<String, Object> paramsMap = (HashMap<String, Object>) intent.getSerializableExtra("paramsMap");
        if (paramsMap != null) {
        	if (paramsMap.containsKey("webToken") && !appContext.isLogin()) {
        		String webToken = (String) paramsMap.get("webToken");
        		LoginActivity.start(this, webToken);
        	}
        	if (paramsMap.containsKey("forumId")) {
        		forumId = (String) paramsMap.get("forumId");
        		
        	}
        }
        // This branch is also reached when paramsMap has no forumId key or maps it to null.
        if (forumId == null) {
        	forumId = intent.getStringExtra("fid");
        }
		
		/*
		 * 实现启动动画 
		 */
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);  //渐变动画
        // The layout fades from 30% to full opacity over 1000 ms, and StartAnimationListener
        // receives this activity.
        animation.setDuration(1000);
        view.startAnimation(animation);
        animation.setAnimationListener(new StartAnimationListener(this));

		AppContext application = (AppContext) getApplication();
		
        String fiddlerCookie = application.getProperty("user.cookie");

		// 没有user.cookie时由cookie_name和cookie_value拼出
		if (StringUtils.isEmpty(fiddlerCookie)) {

			String cookie_name = application.getProperty("cookie_name");
			String cookie_value = application.getProperty("cookie_value");

			// Example: cookie_name sid and cookie_value abc give user.cookie sid=abc. The five
			// separate cookie properties are then removed, so later starts skip this block.
			if (!StringUtils.isEmpty(cookie_name)
					&& !StringUtils.isEmpty(cookie_value)) {

				String cookie = cookie_name + "=" + cookie_value;

				application.setProperty("user.cookie", cookie);
				application.removeProperty("cookie_domain", "cookie_name", "cookie_value", "cookie_version", "cookie_path");
			}
		}
    }

	// 打开主界面, 带上版块id
	static void startMainActivity(AppStart start) {
		// No fid extra is added when no forum id was found.
		Intent intent = new Intent(start, MainActivity.class);
		if (start.forumId != null) {
			intent.putExtra("fid", start.forumId);
		}
		start.startActivity(intent);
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
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
