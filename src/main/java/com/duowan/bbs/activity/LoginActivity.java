/*
 * Login screen that takes an account name and password and signs in through the UICalls SDK in
 * no-UI mode through doLogin, with UdbLoginListener receiving the outcome. onCreate configures the
 * SDK, connects the register, forgot-password and login clicks to listener classes, and fills the
 * account field with the last user's name. The static start method instead runs a token login on a
 * background thread that reports to a callback. Whenever a screen started from here returns
 * RESULT_OK, this screen finishes with RESULT_OK as well.
 */
package com.duowan.bbs.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;
import com.duowan.bbs.comm.GetFriendVar.FriendItem;
import com.duowan.bbs.common.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.yy.udbsdk.UICalls;

public class LoginActivity extends BaseActivity {
	InputMethodManager inputManager;
	AutoCompleteTextView accountEdit;
	EditText passwordEdit;
	private ImageButton backButton;
	private LinearLayout passwordLayout;
	private AutoCompleteTextView nameEdit;
	TextView forgotText;
	private TextView registerText;
	ProgressDialog progressDialog;
	Context context;
	AppContext app;
	// 登陆类型
	int loginType;
	/**
	 * Static, so it outlives any one activity; 0 at first, and setLoginFlag only ever sets it to
	 * 1.
	 */
	static int loginFlag = 0;

	static void setLoginFlag() {
		loginFlag = 1;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.login);
		app = AppContext.getInstance();
		MobclickAgent.setDebugMode(false);
		// Records an analytics event named "Login" each time the screen is created.
		MobclickAgent.onEvent(this, "Login");
		context = this;

		// Runs the SDK in its normal mode, not its test mode.
		UICalls.setTestMode(false);

		UICalls.setAppid("YOUR_UDB_APP_ID");

		inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// Login type from the "LOGINTYPE" extra; it is 0 when the extra is absent.
		loginType = getIntent().getIntExtra("LOGINTYPE", 0);
		accountEdit = (AutoCompleteTextView) this.findViewById(R.id.accountname);
		passwordEdit = (EditText) this.findViewById(R.id.password);
		backButton = (ImageButton) findViewById(R.id.login_back_btn);
		backButton.setOnClickListener(UiHelper.createBackListener(this));
		forgotText = (TextView) findViewById(R.id.forget_password);
		registerText = (TextView) findViewById(R.id.register);
		passwordLayout = (LinearLayout) findViewById(R.id.password_input_layout);
		nameEdit = (AutoCompleteTextView) findViewById(R.id.name_input);
		registerText.setOnClickListener(new RegisterClickListener(this));
		forgotText.setOnClickListener(new ForgotPasswordClickListener(this));
		findViewById(R.id.btn_login).setOnClickListener(new LoginClickListener(this));
		FriendItem lastUser = ((AppContext) getApplication()).getLastUser();
		// The field is filled only when a last user exists and has a non-empty name; selectAll
		// lets the first keystroke replace the whole name.
		if (lastUser != null && !StringUtils.isEmpty(lastUser.username)) {
			accountEdit.setText(lastUser.username);
			accountEdit.selectAll();
		}
	}

	/**
	 * 通过通行证 SDK 以无界面模式登录
	 */
	static void doLogin(LoginActivity activity, String userName, String password) {
		// Uses activity.context, which is assigned in onCreate, so doLogin must not be called
		// before onCreate has run.
		UdbLoginListener listener = new UdbLoginListener(activity, activity.context);
		Bundle bundle = new Bundle();
		// noUIMode true makes the SDK log in with the given credentials instead of showing its own
		// screens.
		bundle.putBoolean("noUIMode", true);
		bundle.putString("username", userName);
		bundle.putString("userpwd", password);
		UICalls.doLogin(activity.context, listener, bundle);
	}

	/**
	 * 启动通行证登录
	 * 
	 * @param context
	 *            目标
	 * @param tryToken
	 *            同步登录的token
	 */
	public static void start(Context context, String tryToken) {
		// Needs no LoginActivity instance: it uses the application singleton, and the token goes
		// both to the callback and to the thread that performs the login.
		AppContext app = AppContext.getInstance();
		TokenLoginCallback listener = new TokenLoginCallback(context, tryToken);
		new TokenLoginThread(app, tryToken, listener).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request that returns RESULT_OK, such as registration with request code 2, is passed
		// on as this screen's result and closes it.
		if (resultCode == RESULT_OK) {
			this.setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first dismisses any progress dialog, and the key then still goes to the default
			// handling.
			UiHelper.dismissDialog(progressDialog);
		}
		return super.onKeyDown(keyCode, event);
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
		// Restyles the back button, the title bar, both input rows and the register and
		// forgot-password links from the current ThemeManager instance.
		ThemeManager.getInstance().styleBackButton(backButton);
		ThemeManager.getInstance().applyBackground(context, findViewById(R.id.title_layout));
		ThemeManager.getInstance().applyStyle(context, findViewById(R.id.account_input_layout));
		ThemeManager.getInstance().applyStyle(context, findViewById(R.id.password_frame));
		ThemeManager.getInstance().applyStyle(context, passwordEdit);
		ThemeManager.getInstance().styleEditText(passwordEdit);
		ThemeManager.getInstance().styleEditText(accountEdit);
		ThemeManager.getInstance().applyStyle(context, accountEdit);
		ThemeManager.getInstance().applyStyle(context, registerText);
		ThemeManager.getInstance().applyStyle(context, forgotText);
		ThemeManager.getInstance().styleRegisterText(registerText);
		ThemeManager.getInstance().styleForgotPasswordText(forgotText);
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog before the activity is torn down, so it does not outlive its
		// window.
		UiHelper.dismissDialog(progressDialog);

		super.onDestroy();
	}

	/** The register link: Register, whose success closes this screen as a login would. */
	static class RegisterClickListener implements View.OnClickListener {
		private final LoginActivity activity;

		RegisterClickListener(LoginActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivityForResult(new Intent(activity, Register.class), 2);
		}
	}
}
