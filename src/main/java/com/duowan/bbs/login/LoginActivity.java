/*
 * Signs a user in through UdbLoginHelper, starting with account and password and moving to a
 * second step when the server asks for one. Each failed attempt passes its status, token and
 * captcha image to showCodeInput, which stores them as loginType and codeToken and shows the
 * matching code field. The next login() picks its request from loginType. Accounts that need
 * activation are sent to ActivateUserActivity, whose result comes back into the same success path.
 * On success the account becomes current in LoginManager and is returned to the caller as the
 * activity result.
 */
package com.duowan.bbs.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.BaseFragmentActivity;
import com.duowan.bbs.activity.ProgressDialogFragment;
import com.duowan.bbs.activity.WebActivity;
import com.duowan.bbs.login.udb.UdbLoginHelper;
import com.duowan.bbs.login.udb.UserIntentHelper;
import com.duowan.bbs.widget.ClearableEditText;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener, ClearableEditText.OnClearTextListener {

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginActivity.class);
    }

    private ClearableEditText accountEdit, passwordEdit;
    private Button loginButton;
    private View codeLayout;
    private EditText codeEdit;
    private ImageView codeImage;
    private TextView codeText;
    private View codeDivider;

    /**
     * True while a request is in flight; updateLoginButton uses it to lock the inputs and the
     * login button.
     */
    private boolean loggingIn;
    private ProgressDialogFragment progressDialog;

    /**
     * loginType 0 or 1 means plain password login; 2 to 5 need an entry in the code field.
     * codeToken is the bizToken from the last error and is sent only with the captcha login, as
     * its internalId.
     */
    private int loginType;
    private String codeToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        accountEdit = (ClearableEditText) findViewById(R.id.et_account);
        accountEdit.setOnClearTextListener(this);
        accountEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                // Any change to the account resets the second step to type 0, hiding the code row
                // and dropping the stored token, so a challenge from one account is not sent with
                // another.
                showCodeInput(0, null, null);
                updateLoginButton();
            }
        });
        accountEdit.setHintTextColor(getResources().getColor(R.color.register_login_hint_color));
        passwordEdit = (ClearableEditText) findViewById(R.id.et_password);
        passwordEdit.setOnClearTextListener(this);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                updateLoginButton();
            }
        });
        passwordEdit.setHintTextColor(getResources().getColor(R.color.register_login_hint_color));
        codeLayout = findViewById(R.id.ll_code);
        codeEdit = (EditText) findViewById(R.id.et_code);
        codeImage = (ImageView) findViewById(R.id.iv_code);
        codeImage.setOnClickListener(this);
        codeText = (TextView) findViewById(R.id.tv_code);
        codeText.setOnClickListener(this);
        codeDivider = findViewById(R.id.divider_code);

        // Both fields start empty, so login starts disabled.
        updateLoginButton();

        // The SDK is set up here, before any login call this screen can make.
        UdbLoginHelper.initSdk(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the activation screen. loggingIn is reset first because onLoginSuccess
        // handles only success; if activation is cancelled or returns no logged-in account, the
        // form is enabled again and the screen stays open.
        if (requestCode == 1) {
            loggingIn = false;
            updateLoginButton();
            onLoginSuccess(UserIntentHelper.fromIntent(data));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.tv_register) {
            // Registration and password recovery are web pages opened in WebActivity, each with
            // its own analytics event.
            WebActivity.start(this, "https://register.example/reg/wap/reg4Wap.do?appid=YOUR_APP_ID&mode=wap&action=2", getString(R.string.register));
            MobclickAgent.onEvent(this, "register_click");
        } else if (id == R.id.btn_login) {
            login();
        } else if (id == R.id.tv_forget_password) {
            WebActivity.start(this, "https://password.example/p/pwd/fgt/m/index.do", getString(R.string.forget_password));
            MobclickAgent.onEvent(this, "forget_password_click");
        } else if (id == R.id.iv_code) {
            requestCode();
        } else if (id == R.id.tv_code) {
            requestSmsCode();
        }
    }

    @Override
    public boolean onClearText(View v) {
        int id = v.getId();
        if (id == R.id.et_account) {
            accountEdit.setText(null);
            updateLoginButton();
        } else if (id == R.id.et_password) {
            passwordEdit.setText(null);
            updateLoginButton();
        }
        return true;
    }

    private void hideKeyboard() {
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void login() {
        hideKeyboard();
        // The progress dialog and loggingIn are set before the request so the button cannot fire
        // twice; each callback path closes the dialog.
        progressDialog = ProgressDialogFragment.newInstance();
        progressDialog.show(this);
        loggingIn = true;
        updateLoginButton();

        UdbLoginHelper.LoginCallback callback = new UdbLoginHelper.LoginCallback() {
            @Override
            public void onSuccess(UserAccount userAccount) {
                onLoginSuccess(userAccount);
            }

            @Override
            public void onNeedActivate(long uid, String cookie) {
                dismissProgress();
                Intent intent = ActivateUserActivity.createIntent(LoginActivity.this, uid, cookie);
                startActivityForResult(intent, 1);
            }

            @Override
            public void onError(int status, String message, String bizToken, byte[] codeBmp) {
                dismissProgress();
                // The error status becomes the next loginType. Status 2 with captcha bytes shows
                // the captcha image, and the next login() sends account, password, the typed code
                // and the bizToken. Status 0 or 1 hides the code row again.
                showCodeInput(status, bizToken, codeBmp);
                loggingIn = false;
                updateLoginButton();
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
                MobclickAgent.onEvent(LoginActivity.this, "login_error", message);
            }
        };

        // Types 3, 4 and 5 send only the typed code. Types 0 and 1, and any other value, fall
        // through to the plain password login.
        switch (loginType) {
            case 2:
                UdbLoginHelper.loginWithPasswordAndCode(accountEdit.getText().toString(), passwordEdit.getText().toString(), codeEdit.getText().toString(), codeToken, callback);
                break;
            case 3:
                UdbLoginHelper.loginWithMobileToken(codeEdit.getText().toString(), callback);
                break;
            case 4:
                UdbLoginHelper.loginWithHwToken(codeEdit.getText().toString(), callback);
                break;
            case 5:
                UdbLoginHelper.loginWithSmsCode(codeEdit.getText().toString(), callback);
                break;
            default:
                UdbLoginHelper.loginWithPassword(accountEdit.getText().toString(), passwordEdit.getText().toString(), callback);
                break;
        }
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void onLoginSuccess(UserAccount account) {
        dismissProgress();
        // A null account, or one not logged in, only closes the progress dialog and leaves the
        // screen open.
        if (account != null && account.isLoggedIn()) {
            // The account becomes current before the result is set, so the caller sees
            // LoginManager already switched.
            LoginManager.getInstance().switchAccount(account);
            setResult(RESULT_OK, UserIntentHelper.toIntent(account));
            finish();
            MobclickAgent.onEvent(this, "login_complete");
        }
    }

    private void requestCode() {
        // A new captcha arrives through onError, which runs showCodeInput again; that also clears
        // any code the user had typed.
        UdbLoginHelper.refreshCaptcha(new UdbLoginHelper.LoginCallback() {
            @Override
            public void onSuccess(UserAccount userAccount) {

            }

            @Override
            public void onNeedActivate(long uid, String cookie) {

            }

            @Override
            public void onError(int status, String message, String bizToken, byte[] codeBmp) {
                showCodeInput(status, bizToken, codeBmp);
            }
        });
    }

    private void requestSmsCode() {
        // Sends account and password to ask for an SMS code; only failures are reported, as a
        // toast.
        UdbLoginHelper.requestSmsCode(accountEdit.getText().toString(), passwordEdit.getText().toString(), new UdbLoginHelper.LoginCallback() {
            @Override
            public void onSuccess(UserAccount userAccount) {

            }

            @Override
            public void onNeedActivate(long uid, String cookie) {

            }

            @Override
            public void onError(int status, String message, String bizToken, byte[] codeBmp) {
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Types 0 and 1 need no extra code; 2 = captcha image, 3 = mobile token, 4 = hardware token, 5 = SMS code
    private void showCodeInput(int loginType, String token, byte[] codeBmp) {
        this.loginType = loginType;
        codeToken = token;
        // The typed code is cleared on every call, because it answered the previous challenge.
        codeEdit.setText("");
        switch (loginType) {
            case 2:
                codeEdit.setHint(R.string.code_hint);
                Bitmap bitmap = BitmapFactory.decodeByteArray(codeBmp, 0, codeBmp.length);
                // 160 is the platform's baseline density, so the captcha is scaled up on denser
                // screens instead of being drawn at its raw pixel size.
                bitmap.setDensity(160);
                codeImage.setImageBitmap(bitmap);
                codeImage.setVisibility(View.VISIBLE);
                codeText.setVisibility(View.GONE);
                break;
            case 3:
                codeEdit.setHint(R.string.code_mobile_token_hint);
                codeImage.setVisibility(View.GONE);
                codeText.setVisibility(View.GONE);
                break;
            case 4:
                codeEdit.setHint(R.string.code_hw_token_hint);
                codeImage.setVisibility(View.GONE);
                codeText.setVisibility(View.GONE);
                break;
            case 5:
                codeEdit.setHint(R.string.code_sms_hint);
                codeImage.setVisibility(View.GONE);
                codeText.setVisibility(View.VISIBLE);
                break;
        }
        // Every type except 0 and 1 shows the code row, including values that match no case above;
        // those keep the hint and image state set earlier.
        codeLayout.setVisibility(loginType == 0 || loginType == 1 ? View.GONE : View.VISIBLE);
        codeDivider.setVisibility(loginType == 0 || loginType == 1 ? View.GONE : View.VISIBLE);
    }

    private void updateLoginButton() {
        accountEdit.setEnabled(!loggingIn);
        accountEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, accountEdit.getText().length() > 0 ? R.drawable.delete : 0, 0);
        passwordEdit.setEnabled(!loggingIn);
        passwordEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, passwordEdit.getText().length() > 0 ? R.drawable.delete : 0, 0);
        // The code field is not checked: login is enabled once account and password are both
        // non-empty and no request is running.
        loginButton.setEnabled(!loggingIn && !TextUtils.isEmpty(accountEdit.getText()) && !TextUtils.isEmpty(passwordEdit.getText()));
    }
}
