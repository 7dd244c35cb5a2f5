package com.duowan.bbs.activity;

import android.view.View;

/** A tap on the picture code asks for another one. */
class PicCodeClickListener implements View.OnClickListener {

    private final Register register;

    PicCodeClickListener(Register register) {
        this.register = register;
    }

    @Override
    public void onClick(View v) {
        register.requestPicCode();
    }
}
