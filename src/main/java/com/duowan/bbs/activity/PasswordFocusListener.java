package com.duowan.bbs.activity;

import android.view.View;

/** Leaving the password field shows a hint when it is empty. */
class PasswordFocusListener implements View.OnFocusChangeListener {

    private final Register register;

    PasswordFocusListener(Register register) {
        this.register = register;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            register.passwordHint.setText(register.passwordEdit.getText().toString().trim().length() == 0
                    ? "请输入密码" : "");
        }
    }
}
