/*
 * Completes activation of an account that the login flow reported as needing it, using the uid and
 * cookie from the intent extras. The user enters a nickname and picks a gender in a popup.
 * updateViews keeps submit enabled only when both are set and no request is running. Submitting
 * sends them with the uid and cookie through UdbLoginHelper.activateAccount. On success the
 * activated account goes back to the caller as the activity result.
 */
package com.duowan.bbs.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.BaseFragmentActivity;
import com.duowan.bbs.login.udb.UdbLoginHelper;
import com.duowan.bbs.login.udb.UserIntentHelper;
import com.duowan.bbs.widget.ClearableEditText;
import com.umeng.analytics.MobclickAgent;

public class ActivateUserActivity extends BaseFragmentActivity implements View.OnClickListener, ClearableEditText.OnClearTextListener {

    /**
     * LoginActivity opens this with request code 1 and reads back its result.
     */
    public static Intent createIntent(Context context, long uid, String cookie) {
        Intent intent = new Intent(context, ActivateUserActivity.class);
        intent.putExtra("com.duowan.bbs.login.YYUID", uid);
        intent.putExtra("com.duowan.bbs.login.UDB_COOKIE", cookie);
        return intent;
    }

    private ClearableEditText nicknameEdit, emailEdit;
    private TextView genderView;
    private Button submitButton;

    private PopupWindow genderPopup;
    private View genderPopupView;

    /**
     * Fall back to 0 and null when the extras are missing.
     */
    private long uid;
    private String udbCookie;
    /**
     * 0 means no gender chosen yet, 1 male, 2 female; only a non-zero value enables submit.
     */
    private int gender;
    /**
     * Set from submit until the error callback; it disables every input and the submit button, so
     * a second request cannot be sent meanwhile.
     */
    private boolean submitting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_user);

        uid = getIntent().getLongExtra("com.duowan.bbs.login.YYUID", 0L);
        udbCookie = getIntent().getStringExtra("com.duowan.bbs.login.UDB_COOKIE");
        gender = 0;

        // One watcher serves both fields; any edit reruns updateViews to refresh the clear icons
        // and the submit button.
        TextWatcher textWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                updateViews();
            }
        };

        findViewById(R.id.iv_back).setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        nicknameEdit = (ClearableEditText) findViewById(R.id.et_nickname);
        nicknameEdit.setOnClearTextListener(this);
        nicknameEdit.addTextChangedListener(textWatcher);
        nicknameEdit.setHintTextColor(getResources().getColor(R.color.register_login_hint_color));
        genderView = (TextView) findViewById(R.id.tv_gender);
        genderView.setHintTextColor(getResources().getColor(R.color.register_login_hint_color));
        genderView.setOnClickListener(this);
        emailEdit = (ClearableEditText) findViewById(R.id.et_email);
        emailEdit.setOnClearTextListener(this);
        emailEdit.addTextChangedListener(textWatcher);
        emailEdit.setHintTextColor(getResources().getColor(R.color.register_login_hint_color));
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            hideKeyboard();
            onBackPressed();
        } else if (id == R.id.tv_gender) {
            hideKeyboard();
            showGenderPopup();
        } else if (id == R.id.btn_submit) {
            submit();
        } else if (id == R.id.tv_male) {
            // showGenderPopup toggles, and the popup is showing while its options can be tapped,
            // so this call closes it.
            gender = 1;
            genderView.setText(R.string.male);
            showGenderPopup();
            updateViews();
        } else if (id == R.id.tv_female) {
            gender = 2;
            genderView.setText(R.string.female);
            showGenderPopup();
            updateViews();
        } else if (id == R.id.fl_popup || id == R.id.tv_cancel) {
            showGenderPopup();
        }
    }

    @Override
    public boolean onClearText(View v) {
        int id = v.getId();
        if (id == R.id.et_nickname) {
            nicknameEdit.setText(null);
            updateViews();
        } else if (id == R.id.et_email) {
            emailEdit.setText(null);
            updateViews();
        }
        return true;
    }

    // Shows the gender popup, or dismisses it when it is already showing
    private void showGenderPopup() {
        if (genderPopup != null) {
            if (!genderPopup.isShowing()) {
                genderPopup.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, 0, 0);
            } else {
                genderPopup.dismiss();
            }
        } else {
            genderPopupView = LayoutInflater.from(this).inflate(R.layout.popup_gender, null, false);
            genderPopupView.setOnClickListener(this);
            genderPopupView.findViewById(R.id.tv_male).setOnClickListener(this);
            genderPopupView.findViewById(R.id.tv_female).setOnClickListener(this);
            genderPopupView.findViewById(R.id.tv_cancel).setOnClickListener(this);
            // Full screen, focusable and outside-touchable, with the mask colour as background so
            // the form behind it is dimmed.
            genderPopup = new PopupWindow(genderPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            genderPopup.setTouchable(true);
            genderPopup.setOutsideTouchable(true);
            genderPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mask)));
            genderPopup.showAtLocation(getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, 0, 0);
        }
    }

    private void submit() {
        hideKeyboard();
        submitting = true;
        updateViews();
        UdbLoginHelper.activateAccount(nicknameEdit.getText().toString(), gender, uid, udbCookie, new UdbLoginHelper.LoginCallback() {
            @Override
            public void onSuccess(UserAccount userAccount) {
                // The caller decodes this intent back into a UserAccount through UserIntentHelper.
                setResult(RESULT_OK, UserIntentHelper.toIntent(userAccount));
                finish();
                MobclickAgent.onEvent(ActivateUserActivity.this, "active_user_succeed");
            }

            @Override
            public void onError(int status, String message, String bizToken, byte[] codeBmp) {
                // Clearing the flag re-enables the form so the user can correct the input and
                // resubmit; the server message is shown and also used as the analytics label.
                submitting = false;
                updateViews();
                Toast.makeText(ActivateUserActivity.this, message, Toast.LENGTH_SHORT).show();
                MobclickAgent.onEvent(ActivateUserActivity.this, "activate_user_error", message);
            }

            @Override
            public void onNeedActivate(long uid, String cookie) {

            }
        });
    }

    private void hideKeyboard() {
        View v = getCurrentFocus();
        if (v != null) {
            // Acts only when a view has focus, since the keyboard is hidden through that view's
            // window token.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void updateViews() {
        nicknameEdit.setEnabled(!submitting);
        // The delete icon is the right compound drawable, shown only when the field has text;
        // resource id 0 removes it.
        nicknameEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, nicknameEdit.getText().length() > 0 ? R.drawable.delete : 0, 0);
        genderView.setEnabled(!submitting);
        emailEdit.setEnabled(!submitting);
        emailEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, emailEdit.getText().length() > 0 ? R.drawable.delete : 0, 0);
        // The email field does not affect whether submit is enabled.
        submitButton.setEnabled(!submitting && gender > 0 && !TextUtils.isEmpty(nicknameEdit.getText()));
    }
}
