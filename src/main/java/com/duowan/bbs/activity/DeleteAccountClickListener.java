package com.duowan.bbs.activity;

import android.app.Activity;
import android.view.View;

import com.duowan.bbs.adapter.AccountListAdapter;
import com.duowan.bbs.login.LoginManager;

/** MoreAccountManage's delete button: drops the selected accounts from the saved list and shows it anew. */
class DeleteAccountClickListener implements View.OnClickListener {

    private final MoreAccountManage activity;

    DeleteAccountClickListener(MoreAccountManage activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        LoginManager.getInstance().removeAccounts(((AccountListAdapter) activity.accountList.getAdapter()).checked);
        // the screen's own reload: a result as after a login
        activity.onActivityResult(0, Activity.RESULT_OK, null);
    }
}
