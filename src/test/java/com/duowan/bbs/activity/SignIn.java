/*
 * Signs a forum user in by filling in the login screen and pressing its button, then returns the
 * account read from the login result.
 */
package com.duowan.bbs.activity;

import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.duowan.bbs.R;
import com.duowan.bbs.StandIns;
import com.duowan.bbs.login.LoginActivity;
import com.duowan.bbs.login.LoginManager;
import com.duowan.bbs.login.UserAccount;
import com.duowan.bbs.login.udb.UserIntentHelper;
import com.duowan.bbs.standin.ForumServer;
import com.yy.android.udbopensdk.StandInAccounts;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Signs a forum user in through the login screen, as a person would. */
class SignIn {

    static UserAccount as(ForumServer forum, ForumServer.User user) {
        // Registers the user's name, password and yyuid with StandInAccounts, so the password
        // typed below is accepted.
        StandInAccounts.add(user.username, "pw", user.yyuid);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                LoginManager.createLoginIntent(RuntimeEnvironment.getApplication())).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(user.username);
        ((EditText) login.findViewById(R.id.et_password)).setText("pw");
        login.findViewById(R.id.btn_login).performClick();
        // Login finishes asynchronously, so the method polls until the screen is finishing and its
        // result intent is set.
        StandIns.waitFor(login::isFinishing);
        return UserIntentHelper.fromIntent(shadowOf(login).getResultIntent());
    }
}
