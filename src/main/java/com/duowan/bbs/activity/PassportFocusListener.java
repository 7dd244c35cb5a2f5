package com.duowan.bbs.activity;

import android.view.View;

/** Leaving the passport field shows a hint when it is empty. */
class PassportFocusListener implements View.OnFocusChangeListener {

    private final Register register;

    PassportFocusListener(Register register) {
        this.register = register;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            register.passportHint.setText(register.passportEdit.getText().toString().trim().length() == 0
                    ? "请输入通行证名称" : "");
        }
    }
}
