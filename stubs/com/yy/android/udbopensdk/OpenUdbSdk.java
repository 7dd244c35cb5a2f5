/*
 * Stand-in for the YY sign-in SDK (not the real SDK). It signs in against the accounts seeded
 * through StandInAccounts, in memory and without a network. Every call answers its listener on
 * the calling thread before it returns.
 */
package com.yy.android.udbopensdk;

import android.content.Context;

import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;

public enum OpenUdbSdk {
    INSTANCE;

    /** A sign-in ticket; its bytes are empty when the yyuid has not signed in. */
    public static final class Ticket {
        private final byte[] otps;

        Ticket(byte[] otps) {
            this.otps = otps;
        }

        public byte[] getOtps() {
            return otps;
        }
    }

    private volatile Context context;

    public void init(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    /** The context given to init, or null before it. */
    public Context getContext() {
        return context;
    }

    public void LoginWithPassword(String account, String pwd, String[] appIds, String[] times,
                                  Object extra, OnResultListener listener) {
        deliver(StandInAccounts.loginWithPassword(account, pwd), listener);
    }

    public void LoginWithPassword(String account, String pwd, String code, String internalId,
                                  String[] appIds, String[] times, Object extra, OnResultListener listener) {
        deliver(StandInAccounts.loginWithPictureCode(account, pwd, code, internalId), listener);
    }

    public void LoginWithMobileToken(String token, String[] appIds, String[] times, Object extra,
                                     OnResultListener listener) {
        deliver(StandInAccounts.loginWithToken(), listener);
    }

    public void LoginWithHWToken(String token, String[] appIds, String[] times, Object extra,
                                 OnResultListener listener) {
        deliver(StandInAccounts.loginWithToken(), listener);
    }

    public void LoginWithSMSCode(String code, String[] appIds, String[] times, Object extra,
                                 OnResultListener listener) {
        deliver(StandInAccounts.loginWithSmsCode(code), listener);
    }

    /** A new picture for the pending picture-code login; onFail when there is none. */
    public void refreshIdentifyCode(OnResultListener listener) {
        deliver(StandInAccounts.refreshPicture(), listener);
    }

    public void GetSMSCodeByPwd(String mobile, String pwd, Object extra, OnResultListener listener) {
        deliver(StandInAccounts.sendSmsCode(mobile, pwd), listener);
    }

    public Ticket ExchangeTicketByte(long yyuid, String appId) {
        return new Ticket(StandInAccounts.issueTicket(yyuid));
    }

    private static void deliver(IUdbResult result, OnResultListener listener) {
        if (listener == null) {
            return;
        }
        if (result == null) {
            listener.onFail("nothing pending");
        } else {
            listener.onResult(result);
        }
    }
}
