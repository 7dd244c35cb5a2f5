/*
 * Runs a two-stage login. First a UDB SDK call checks the credentials: a password, a password with
 * a captcha, a mobile token, an hw token or an SMS code. Then exchangeTicketForLogin trades the
 * SDK ticket for forum credentials through ForumApi and builds a UserAccount. initSdk must have
 * run first; LoginManager.init calls it. Each outcome reaches the caller through one
 * LoginCallback, and onError's errorType selects the follow-up step. A server reply asking for
 * activation goes to onNeedActivate, and activateAccount then finishes the login with a nickname
 * and gender.
 */
package com.duowan.bbs.login.udb;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.duowan.bbs.api.ForumApi;
import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.util.AvatarUrl;
import com.duowan.bbs.login.UserAccount;
import com.yy.android.udbopensdk.OpenUdbSdk;
import com.yy.android.udbopensdk.UdbConfig;
import com.yy.android.udbopensdk.callback.IUdbResult;
import com.yy.android.udbopensdk.callback.OnResultListener;
import com.yy.android.udbopensdk.entity.GetPicCodeAck;
import com.yy.android.udbopensdk.entity.LoginAck2;
import com.yy.android.udbopensdk.entity.SendSmsCodeAck2;
import com.yy.android.udbopensdk.utils.Base64Tools;
import com.yy.android.udbopensdk.utils.CommonUtils;

public class UdbLoginHelper {

    /**
     * Set only inside the synchronized initSdk, so concurrent first calls initialize the SDK once.
     */
    private static boolean initialized;

    /**
     * new Handler() binds to the looper of the thread that loads this class, so posted callbacks
     * land on the main thread only if that thread first touches the class.
     */
    private static Handler mainHandler = new Handler();

    public synchronized static void initSdk(Context context) {
        if (!initialized) {
            OpenUdbSdk.INSTANCE.init(context.getApplicationContext());
            UdbConfig.INSTANCE.setAppId("YOUR_UDB_APP_ID");
            // Receive timeout in milliseconds: 15000 is 15 seconds.
            UdbConfig.INSTANCE.setRcvTimeOut(15000L);
            initialized = true;
        }
    }

    // Returns true when the login failed and the callback has been told why.
    private static boolean handleLoginResult(LoginAck2 loginAck2, final LoginCallback callback) {
        // resCode 0 is success; the caller then moves on to exchangeTicketForLogin.
        if (loginAck2.resCode == 0) {
            return false;
        }
        // resCodes 1 and 10 give type 2 along with the ack's captcha id and image;
        // loginWithPasswordAndCode takes that id back as internalId.
        if (loginAck2.resCode == 1
                || loginAck2.resCode == 10
                ) {
            callback.onError(2, loginAck2.getResCodeInfo(), loginAck2.picId, loginAck2.picData);
        } else if (loginAck2.resCode == 2 && loginAck2.dynamicTokenReqs.size() > 0) {
            if (loginAck2.dynamicTokenReqs.get(0).tokenType == 2) {
                callback.onError(3, loginAck2.getResCodeInfo(), null, null);
            } else if (loginAck2.dynamicTokenReqs.get(0).tokenType == 4) {
                callback.onError(4, loginAck2.getResCodeInfo(), null, null);
            } else if (loginAck2.dynamicTokenReqs.get(0).tokenType == 8) {
                callback.onError(5, loginAck2.getResCodeInfo(), null, null);
            } else {
                callback.onError(1, loginAck2.getResCodeInfo(), null, null);
            }
        } else {
            callback.onError(1, loginAck2.getResCodeInfo(), null, null);
        }
        return true;
    }

    /**
     * Sends the account and password with the app id and the current time in milliseconds. On
     * success the ack's yyuid and login cookie go to exchangeTicketForLogin. An SDK failure posts
     * type 1 with a fixed message to the handler's thread.
     */
    public static void loginWithPassword(String account, String password, final LoginCallback callback) {
        OpenUdbSdk.INSTANCE.LoginWithPassword(account, password,
                new String[]{"YOUR_UDB_APP_ID"},
                new String[]{String.valueOf(System.currentTimeMillis())},
                null, new OnResultListener() {
                    @Override
                    public void onResult(IUdbResult result) {
                        LoginAck2 loginAck2 = (LoginAck2) result;
                        if (!handleLoginResult(loginAck2, callback)) {
                            exchangeTicketForLogin(loginAck2.yyuid, loginAck2.loginData.cookie, callback);
                        }
                    }

                    @Override
                    public void onFail(String mes) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(1, "登录失败", null, null);
                            }
                        });
                    }
                });
    }

    /**
     * Same flow as loginWithPassword, adding the typed captcha and the internal id from a type-2
     * error or from refreshCaptcha.
     */
    public static void loginWithPasswordAndCode(String account, String password, String code, String internalId,
                                                final LoginCallback callback) {
        OpenUdbSdk.INSTANCE.LoginWithPassword(account, password, code, internalId,
                new String[]{"YOUR_UDB_APP_ID"},
                new String[]{String.valueOf(System.currentTimeMillis())},
                null, new OnResultListener() {
                    @Override
                    public void onResult(IUdbResult result) {
                        LoginAck2 loginAck2 = (LoginAck2) result;
                        if (!handleLoginResult(loginAck2, callback)) {
                            exchangeTicketForLogin(loginAck2.yyuid, loginAck2.loginData.cookie, callback);
                        }
                    }

                    @Override
                    public void onFail(String mes) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(1, "登录失败", null, null);
                            }
                        });
                    }
                });
    }

    /**
     * Authenticates with a mobile token; result and failure handling match loginWithPassword.
     */
    public static void loginWithMobileToken(String token, final LoginCallback callback) {
        OpenUdbSdk.INSTANCE.LoginWithMobileToken(token, new String[]{"YOUR_UDB_APP_ID"},
                new String[]{String.valueOf(System.currentTimeMillis())},
                null, new OnResultListener() {
                    @Override
                    public void onResult(IUdbResult result) {
                        LoginAck2 loginAck2 = (LoginAck2) result;
                        if (!handleLoginResult(loginAck2, callback)) {
                            exchangeTicketForLogin(loginAck2.yyuid, loginAck2.loginData.cookie, callback);
                        }
                    }

                    @Override
                    public void onFail(String mes) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(1, "登录失败", null, null);
                            }
                        });
                    }
                });
    }

    /**
     * Authenticates with an hw token; result and failure handling match loginWithPassword.
     */
    public static void loginWithHwToken(String token, final LoginCallback callback) {
        OpenUdbSdk.INSTANCE.LoginWithHWToken(token, new String[]{"YOUR_UDB_APP_ID"},
                new String[]{String.valueOf(System.currentTimeMillis())},
                null, new OnResultListener() {
                    @Override
                    public void onResult(IUdbResult result) {
                        LoginAck2 loginAck2 = (LoginAck2) result;
                        if (!handleLoginResult(loginAck2, callback)) {
                            exchangeTicketForLogin(loginAck2.yyuid, loginAck2.loginData.cookie, callback);
                        }
                    }

                    @Override
                    public void onFail(String mes) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(1, "登录失败", null, null);
                            }
                        });
                    }
                });
    }

    /**
     * Authenticates with an SMS code; result and failure handling match loginWithPassword.
     */
    public static void loginWithSmsCode(String smsCode, final LoginCallback callback) {
        OpenUdbSdk.INSTANCE.LoginWithSMSCode(smsCode, new String[]{"YOUR_UDB_APP_ID"},
                new String[]{String.valueOf(System.currentTimeMillis())},
                null, new OnResultListener() {
                    @Override
                    public void onResult(IUdbResult result) {
                        LoginAck2 loginAck2 = (LoginAck2) result;
                        if (!handleLoginResult(loginAck2, callback)) {
                            exchangeTicketForLogin(loginAck2.yyuid, loginAck2.loginData.cookie, callback);
                        }
                    }

                    @Override
                    public void onFail(String mes) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(1, "登录失败", null, null);
                            }
                        });
                    }
                });
    }

    /**
     * Takes the ticket bytes from ExchangeTicketByte(yyuid, app id).getOtps(), Base64-encodes them
     * and sends them with the device IMEI to the forum. udbCookie is passed through untouched so
     * it can be stored on the account or handed to onNeedActivate.
     */
    public static void exchangeTicketForLogin(final long yyuid, final String udbCookie, final LoginCallback callback) {
        ForumApi.loginByUdbToken(yyuid, Base64Tools.encode(OpenUdbSdk.INSTANCE.ExchangeTicketByte(yyuid, "YOUR_UDB_APP_ID").getOtps()),
                CommonUtils.getImei(),
                new Response.Listener<Rsp<Rsp.Variables>>() {
                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        // A reply counts only when Variables and Message are both present and
                        // messageval is one of the two accepted values; anything else falls to the
                        // error branch.
                        boolean success = rsp.Variables != null && rsp.Message != null &&
                                ("verify_token_succeed".equals(rsp.Message.messageval)
                                        || "user_need_activate".equals(rsp.Message.messageval));
                        if (success) {
                            if ("user_need_activate".equals(rsp.Message.messageval)) {
                                // Hands back the raw SDK cookie, not the normalized one, so the
                                // caller can pass it straight to activateAccount.
                                callback.onNeedActivate(yyuid, udbCookie);
                            } else {
                                // The forum auth cookie is built from auth and saltkey. The
                                // account's id is the forum member_uid rather than yyuid, and the
                                // UDB cookie is normalized before it is stored.
                                String cookie = AvatarUrl.buildAuthCookie(rsp.Variables.auth, rsp.Variables.saltkey);
                                UserAccount userAccount = new UserAccount(rsp.Variables.member_uid, rsp.Variables.member_username, cookie, yyuid, AvatarUrl.normalizeCookie(udbCookie));
                                callback.onSuccess(userAccount);
                            }
                        } else {
                            // The server's messagestr is preferred and a fixed text is the
                            // fallback; network errors always get the fixed text, as type 1.
                            if (rsp.Message != null && rsp.Message.messagestr != null) {
                                callback.onError(1, rsp.Message.messagestr, null, null);
                            } else {
                                callback.onError(1, "登录失败", null, null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        callback.onError(1, "登录失败", null, null);
                    }
                });
    }

    /**
     * Fetches a fresh ticket the same way as exchangeTicketForLogin and sends it with the chosen
     * nickname and gender. Only messageval active_user_succeed counts as success, and the account
     * is then built exactly as after a verified login.
     */
    public static void activateAccount(String nickname, int gender, final long yyuid, final String udbCookie, final LoginCallback callback) {
        ForumApi.activateUser(nickname, gender, yyuid, Base64Tools.encode(OpenUdbSdk.INSTANCE.ExchangeTicketByte(yyuid, "YOUR_UDB_APP_ID").getOtps()),
                CommonUtils.getImei(),
                new Response.Listener<Rsp<Rsp.Variables>>() {
                    @Override
                    public void onResponse(Rsp<Rsp.Variables> rsp) {
                        boolean success = rsp.Message != null &&
                                ("active_user_succeed".equals(rsp.Message.messageval));
                        if (success) {
                            String cookie = AvatarUrl.buildAuthCookie(rsp.Variables.auth, rsp.Variables.saltkey);
                            UserAccount userAccount = new UserAccount(rsp.Variables.member_uid, rsp.Variables.member_username, cookie, yyuid, AvatarUrl.normalizeCookie(udbCookie));
                            callback.onSuccess(userAccount);
                        } else {
                            // Same fallback as the login exchange, with its own fixed
                            // activation-failure text; network errors get that text too.
                            if (rsp.Message != null && rsp.Message.messagestr != null) {
                                callback.onError(1, rsp.Message.messagestr, null, null);
                            } else {
                                callback.onError(1, "激活失败", null, null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        callback.onError(1, "激活失败", null, null);
                    }
                });
    }

    /**
     * The SDK call runs on a new thread. The new captcha comes back on the main thread through
     * onError with type 2 and a null message. Nothing is delivered when the id or image is empty,
     * or on failure.
     */
    public static void refreshCaptcha(final LoginCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                OpenUdbSdk.INSTANCE.refreshIdentifyCode(new OnResultListener() {
                    @Override
                    public void onResult(IUdbResult result) {
                        final GetPicCodeAck getPicCodeAck = (GetPicCodeAck) result;
                        if (!TextUtils.isEmpty(getPicCodeAck.strInternalId) && getPicCodeAck.imgByte != null &&
                                getPicCodeAck.imgByte.length > 0) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(2, null, getPicCodeAck.strInternalId, getPicCodeAck.imgByte);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(String mes) {

                    }
                });
            }
        }).start();
    }

    /**
     * Requests an SMS code for the mobile number and password on a new thread. Both outcomes
     * arrive through onError with type 1: the SDK message when resCode is non-zero, otherwise a
     * fixed text. Callers can tell success from failure only by the message.
     */
    public static void requestSmsCode(final String mobile, final String password, final LoginCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Called on a new thread, so the result is posted to the main thread.
                OpenUdbSdk.INSTANCE.GetSMSCodeByPwd(mobile, password, null, new OnResultListener() {
                    @Override
                    public void onResult(IUdbResult result) {
                        final SendSmsCodeAck2 ack = (SendSmsCodeAck2) result;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ack.resCode != 0) {
                                    callback.onError(1, ack.getResCodeInfo(), null, null);
                                } else {
                                    callback.onError(1, "成功", null, null);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(String mes) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // An SDK failure also posts type 1, with its own fixed text.
                                callback.onError(1, "获取短信验证码失败", null, null);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * errorType as set here: 1 is a failure with a message, 2 carries a captcha, and 3 to 5 ask
     * for a dynamic token. internalId and captchaPic are null for every type except 2.
     */
    public interface LoginCallback {
        void onError(int errorType, String message, String internalId, byte[] captchaPic);

        void onSuccess(UserAccount userAccount);

        /**
         * Receives the yyuid and the unnormalized SDK cookie, both meant to be passed back into
         * activateAccount.
         */
        void onNeedActivate(long yyuid, String udbCookie);
    }

}
