/*
 * Shows the name field filled with the current nickname, focuses it and asks for the soft
 * keyboard.
 */
package com.duowan.bbs.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** MoreAccountProfile's nickname: the field to type a new one, with the keyboard. */
class NicknameClickListener implements View.OnClickListener {

    private final MoreAccountProfile activity;

    NicknameClickListener(MoreAccountProfile activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.nameEdit.setVisibility(View.VISIBLE);
        activity.nameEdit.setText(activity.nicknameView.getText());
        // Focus comes first because showSoftInput opens the keyboard only for the focused view;
        // SHOW_IMPLICIT marks it as not explicitly asked for.
        activity.nameEdit.requestFocus();
        activity.inputMethodManager.showSoftInput(activity.nameEdit, InputMethodManager.SHOW_IMPLICIT);
    }
}
