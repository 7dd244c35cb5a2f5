/*
 * Screen where a user activates a forum account. It keeps the appToken passed in the intent,
 * configures the UDB sign-in SDK, and hands the account field and submit button to
 * ActivateSubmitListener, which receives this activity. Analytics resume/pause calls wrap the time
 * the screen is visible.
 */
package com.duowan.bbs.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.util.UiHelper;
import com.umeng.analytics.MobclickAgent;
import com.yy.udbsdk.UICalls;

public class ActiveBbsUser extends BaseActivity {

	ProgressDialog progressDialog;
	AutoCompleteTextView accountInput;
	String appToken;
	AppContext appContext;
	private Button loginButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activate_bbs_user);

		appContext = (AppContext) getApplication();

		MobclickAgent.setDebugMode(false);
		MobclickAgent.onEvent(this, "About");

		// The SDK is configured here with test mode off, before any click can reach the submit
		// listener.
		UICalls.setTestMode(false);
		UICalls.setAppid("YOUR_APP_ID");

		// This is null when the caller sent no appToken extra.
		appToken = getIntent().getStringExtra("appToken");

		accountInput = (AutoCompleteTextView) findViewById(R.id.et_name);
		loginButton = (Button) findViewById(R.id.btn_submit);

		findViewById(R.id.btn_back).setOnClickListener(UiHelper.createBackListener(this));
		loginButton.setOnClickListener(new ActivateSubmitListener(this));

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


}
