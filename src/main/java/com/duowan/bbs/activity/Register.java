/*
 * Runs account registration through the UICalls SDK. onCreate configures the SDK, binds the form
 * and requests a picture code at once. submitRegistration checks the trimmed fields in order
 * (passport, password, matching confirmation, picture code) and stops at the first failure with a
 * toast and focus on that field. Input that passes is sent, with the id of the current picture
 * code, through doPicRegister to a RegisterCallback. A RESULT_OK returned from any launched
 * activity makes this screen finish with RESULT_OK as well.
 */
package com.duowan.bbs.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;
import com.umeng.analytics.MobclickAgent;
import com.yy.udbsdk.UICalls;

public class Register extends BaseActivity {

	EditText passportEdit;
	EditText confirmPasswordEdit;
	EditText passwordEdit;
	EditText picCodeEdit;
	private Button registerButton;
	private ImageView backButton;
	Context context;
	ProgressDialog progressDialog;
	View picCodeLayout;
	View loadingLayout;
	ImageView picCodeImage;

	/**
	 * Id of the current picture code, sent as "pic_id" next to the typed code; this class never
	 * assigns it.
	 */
	String picId;
	TextView passportHint;
	TextView passwordHint;
	private AppContext appContext;

	/**
	 * Lets other classes reset the dialog field, which submitRegistration checks for null before
	 * it creates a dialog.
	 */
	static void clearProgressDialog(Register register) {
		register.progressDialog = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.setDebugMode(false);
		MobclickAgent.onEvent(this, "Register");
		// The SDK is configured before any SDK call, using a fixed app id.
		UICalls.setTestMode(false);
		UICalls.setAppid("duowan_bbs");
		context = this;
		appContext = (AppContext) getApplication();
		setContentView(R.layout.register_screen_b);

		registerButton = (Button) findViewById(R.id.register_button);
		picCodeLayout = findViewById(R.id.pic_code_layout);
		loadingLayout = findViewById(R.id.loading_layout);

		passportEdit = (EditText) findViewById(R.id.passport_edit);
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		confirmPasswordEdit = (EditText) findViewById(R.id.confirm_password_edit);
		picCodeEdit = (EditText) findViewById(R.id.pic_code_edit);
		picCodeImage = (ImageView) findViewById(R.id.pic_code_img_view);
		backButton = (ImageView) findViewById(R.id.register_back_button);
		backButton.setOnClickListener(UiHelper.createBackListener(this));
		passportHint = (TextView) findViewById(R.id.passport_hint);
		passwordHint = (TextView) findViewById(R.id.password_hint);

		passportEdit
				.setOnFocusChangeListener(new PassportFocusListener(this));

		passwordEdit
				.setOnFocusChangeListener(new PasswordFocusListener(this));

		registerButton.setOnClickListener(new RegisterClickListener(this));
		picCodeLayout.setOnClickListener(new PicCodeClickListener(this));

		// The first picture code is requested as soon as the form is bound.
		requestPicCode();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code leaves the screen open, whatever the request code.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Hides the code image and shows the loader while a new code is fetched. If the task cannot
	 * start, a toast is shown and the code row comes back, so the user can try again.
	 */
	final void requestPicCode() {
		picCodeLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);

		if (!UICalls.doGetPicCode(this, new RecvPicCode(this), null)) {

			UiHelper.showToast(context, "start get pic code task fail");
			loadingLayout.setVisibility(View.GONE);
			picCodeLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Every field is trimmed before it is checked, so a passport of only spaces counts as empty,
	 * and a password "abc " matches a confirmation "abc".
	 */
	static void submitRegistration(Register register) {
		String passportStr = register.passportEdit.getText().toString().trim();
		String passwordStr = register.passwordEdit.getText().toString().trim();
		String confirmPasswordStr = register.confirmPasswordEdit.getText()
				.toString().trim();
		String picCodeStr = register.picCodeEdit.getText().toString().trim();
		if (passportStr.length() == 0) {
			UiHelper.showToast(register.context,
					"\u8bf7\u8f93\u5165\u901a\u884c\u8bc1\u540d\u79f0");
			register.passportEdit.requestFocus();
		} else if (passwordStr.length() == 0) {
			UiHelper.showToast(register.context, "\u8bf7\u8f93\u5165\u5bc6\u7801");
			register.passwordEdit.requestFocus();
		} else if (!passwordStr.equals(confirmPasswordStr)) {
			UiHelper.showToast(register.context,
					"\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u540c, \u8bf7\u91cd\u65b0\u8f93\u5165\u5bc6\u7801");
			register.passwordEdit.requestFocus();
		} else if (picCodeStr.length() == 0) {
			UiHelper.showToast(register.context,
					"\u8bf7\u8f93\u5165\u56fe\u7247\u9a8c\u8bc1\u7801");
			register.picCodeEdit.requestFocus();
		} else {
			// An existing progress dialog is only dropped; the next tap submits again
			if (register.progressDialog == null) {
				register.progressDialog = ProgressDialog.show(register.context, null,
						"\u6b63\u5728\u767b\u5f55\uff0c\u8bf7\u7a0d\u540e...", true, true);
				register.progressDialog.setCanceledOnTouchOutside(false);
			} else if (register.progressDialog != null || register.progressDialog != null
					&& register.progressDialog.isShowing()) {
				register.progressDialog = null;
				return;
			}
			// Bundle keys sent to the SDK; the password sent is the trimmed value.
			Bundle bundle = new Bundle();
			bundle.putString("pic_id", register.picId);
			bundle.putString("pic_code", picCodeStr);
			bundle.putString("passport", passportStr);
			bundle.putString("password", passwordStr);
			// The callback also gets the passport and password that were submitted.
			UICalls.doPicRegister(register, new RegisterCallback(register,
					passportStr, passwordStr), bundle);
		}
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
		ThemeManager.getInstance().themeTopBar(context, findViewById(R.id.top_bar));
		ThemeManager.getInstance().themeLabel(context, findViewById(R.id.passport_bar));
		ThemeManager.getInstance().themeLabel(context, findViewById(R.id.password_bar));
		ThemeManager.getInstance().themeLabel(context, findViewById(R.id.confirm_bar));
		ThemeManager.getInstance().themeLabel(context, findViewById(R.id.pic_code_bar));
		ThemeManager.getInstance().themeInputBox(passportEdit);
		ThemeManager.getInstance().themeEditText(context, passportEdit);
		ThemeManager.getInstance().themeInputBox(passwordEdit);
		ThemeManager.getInstance().themeEditText(context, passwordEdit);
		ThemeManager.getInstance().themeInputBox(confirmPasswordEdit);
		ThemeManager.getInstance().themeEditText(context, confirmPasswordEdit);
		ThemeManager.getInstance().themeInputBox(picCodeEdit);
		ThemeManager.getInstance().themeEditText(context, picCodeEdit);
		ThemeManager.getInstance().themeButton(context, registerButton);
		ThemeManager.getInstance().themeButtonBackground(registerButton);
		ThemeManager.getInstance().themePicCodeLayout(picCodeLayout);

	}

}
