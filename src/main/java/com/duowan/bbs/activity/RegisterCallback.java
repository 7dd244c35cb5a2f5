package com.duowan.bbs.activity;

import android.app.Activity;
import android.os.Bundle;

import com.duowan.bbs.util.UiHelper;
import com.yy.udbsdk.UIListener;

/**
 * The answer to Register's submit: registered closes the screen with RESULT_OK; refused shows why
 * and fetches a new picture code, since the old one is used up.
 */
class RegisterCallback implements UIListener {

    private final Register register;
    private final String passport;
    private final String password;

    RegisterCallback(Register register, String passport, String password) {
        this.register = register;
        this.passport = passport;
        this.password = password;
    }

    @Override
    public void onDone(Bundle values) {
        UiHelper.dismissDialog(register.progressDialog);
        Register.clearProgressDialog(register);
        UiHelper.showToast(register.context, "注册成功: " + passport);
        register.setResult(Activity.RESULT_OK);
        register.finish();
    }

    @Override
    public void onError(String message) {
        UiHelper.dismissDialog(register.progressDialog);
        Register.clearProgressDialog(register);
        UiHelper.showToast(register.context, message);
        register.picCodeEdit.setText("");
        register.requestPicCode();
    }
}
