/*
 * Copies a UserAccount into Intent extras and rebuilds it from them, so an account can travel
 * inside an Intent. Both directions use the same five key names.
 */
package com.duowan.bbs.login.udb;

import android.content.Intent;

import com.duowan.bbs.login.UserAccount;

public class UserIntentHelper {

    public static Intent toIntent(UserAccount user) {
        Intent data = new Intent();
        data.putExtra("com.duowan.bbs.login.USER_ID", user.getUserId());
        data.putExtra("com.duowan.bbs.login.USER_NAME", user.getUserName());
        data.putExtra("com.duowan.bbs.login.USER_COOKIE", user.getUserCookie());
        data.putExtra("com.duowan.bbs.login.YY_UID", user.getYyuid());
        // getUdbCookie never returns null, so this extra is always a string.
        data.putExtra("com.duowan.bbs.login.UDB_COOKIE", user.getUdbCookie());
        return data;
    }

    public static UserAccount fromIntent(Intent data) {
        UserAccount userAccount = null;
        // Returns null unless the id, name and cookie extras are all present. A missing yyuid
        // reads as 0 and a missing UDB cookie as null, which getUdbCookie then reports as an empty
        // string.
        if (data != null && data.hasExtra("com.duowan.bbs.login.USER_ID")
                && data.hasExtra("com.duowan.bbs.login.USER_NAME")
                && data.hasExtra("com.duowan.bbs.login.USER_COOKIE")) {

            int userId = data.getIntExtra("com.duowan.bbs.login.USER_ID", 0);
            String userName = data.getStringExtra("com.duowan.bbs.login.USER_NAME");
            String cookie = data.getStringExtra("com.duowan.bbs.login.USER_COOKIE");
            long yyuid = data.getLongExtra("com.duowan.bbs.login.YY_UID", 0);
            String udbCookie = data.getStringExtra("com.duowan.bbs.login.UDB_COOKIE");
            userAccount = new UserAccount(userId, userName, cookie, yyuid, udbCookie);
        }
        return userAccount;
    }

}
