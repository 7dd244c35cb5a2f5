/*
 * Handles a tap in MoreAccountManage's account list: the tapped account comes from the list's
 * adapter, LoginManager switches to it, and a toast names it.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.duowan.bbs.adapter.AccountListAdapter;
import com.duowan.bbs.login.LoginManager;
import com.duowan.bbs.login.UserAccount;
import com.duowan.bbs.util.UiHelper;

/** A tap on a saved account signs it in instead of the current one. */
class AccountItemClickListener implements AdapterView.OnItemClickListener {

    private final MoreAccountManage activity;

    AccountItemClickListener(MoreAccountManage activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UserAccount account = ((AccountListAdapter) activity.accountList.getAdapter()).getItem(position);
        LoginManager.getInstance().switchAccount(account);
        UiHelper.showToast(activity, "已切换到" + account.getUserName());
        // Request code 0 is the one AddAccountClickListener starts the login screen with, so the
        // activity runs its handling for that request.
        activity.onActivityResult(0, Activity.RESULT_OK, null);
    }
}
