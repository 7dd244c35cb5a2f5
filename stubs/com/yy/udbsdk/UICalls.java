/*
 * Stand-in for the old YY sign-in SDK's facade (com.yy.udbsdk.UICalls), which no registry serves.
 * It signs in and registers against the accounts of the new SDK's stand-in (StandInAccounts),
 * through OpenUdbSdk, and answers the listener on the calling thread. It makes no key and passes
 * no check on its own: a wrong password or picture code is refused.
 */
package com.yy.udbsdk;

import android.content.Context;
import android.os.Bundle;

import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.StandInAccounts;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.entity.LoginAck2;

public class UICalls {

    public static void setTestMode(boolean testMode) {
    }

    public static void setAppid(String appId) {
    }

    /** A password login (bundle: username, userpwd); onDone gets the yyuid and the sign-in cookie. */
    public static void doLogin(Context context, final UIListener listener, Bundle bundle) {
        OpenUdbSdk.INSTANCE.LoginWithPassword(bundle.getString("username"), bundle.getString("userpwd"),
                null, null, null, new OnResultListener() {
                    @Override
                    public void onResult(IUdbResult result) {
                        LoginAck2 ack = (LoginAck2) result;
                        if (ack.resCode != 0) {
                            listener.onError(ack.getResCodeInfo());
                            return;
                        }
                        Bundle values = new Bundle();
                        values.putLong("yyuid", ack.yyuid);
                        values.putString("cookie", ack.loginData.cookie);
                        listener.onDone(values);
                    }

                    @Override
                    public void onFail(String message) {
                        listener.onError(message);
                    }
                });
    }

    /** A new picture code for registering; onDone gets pic_id and pic_data (a PNG). */
    public static boolean doGetPicCode(Context context, UIListener listener, Bundle bundle) {
        Bundle values = new Bundle();
        values.putString("pic_id", StandInAccounts.newRegistrationPicture());
        values.putByteArray("pic_data", StandInAccounts.picture());
        listener.onDone(values);
        return true;
    }

    /** Registers passport and password with the code of the picture pic_id. */
    public static boolean doPicRegister(Context context, UIListener listener, Bundle bundle) {
        String refused = StandInAccounts.register(bundle.getString("pic_id"), bundle.getString("pic_code"),
                bundle.getString("passport"), bundle.getString("password"));
        if (refused != null) {
            listener.onError(refused);
        } else {
            listener.onDone(new Bundle());
        }
        return true;
    }
}
