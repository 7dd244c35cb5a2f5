package com.duowan.bbs.common;

import android.content.Context;

import com.duowan.bbs.login.LoginManager;
import com.duowan.bbs.login.UserAccount;

import java.util.ArrayList;
import java.util.List;

/** The accounts saved on this device, as LoginManager keeps them. */
public class AccountStore {

    public AccountStore(Context context) {
    }

    public List<UserAccount> getAccounts() {
        ArrayList<UserAccount> accounts = LoginManager.getInstance().getAccountList();
        return accounts == null ? new ArrayList<UserAccount>() : accounts;
    }

    /** LoginManager keeps the accounts in the preferences, so there is nothing to close. */
    public void close() {
    }
}
