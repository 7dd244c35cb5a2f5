/*
 * Drives the account manager screen under Robolectric with two saved accounts, alice switched to
 * last and therefore current. The tests check that her row is the one marked, that choosing bob
 * and confirming the popup switches to him and finishes the screen, and that deleting the current
 * account in edit mode logs out. They also check that adding an account starts login with request
 * code 2, while logging out starts it with request code 1. setUp saves the accounts before
 * building the activity, so the rows exist when a test looks one up by nickname.
 */
package com.duowan.bbs.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.StandIns;
import com.duowan.bbs.login.udb.UserIntentHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerActivityTest {

    private AccountManagerActivity activity;
    private ViewGroup rows;

    @Before
    public void setUp() {
        StandIns.forum();
        // bob is saved first. The last test expects a second sign in as bob to leave him at index
        // 0 with only his cookie changed, and alice at index 1.
        LoginManager.getInstance().switchAccount(new UserAccount(2, "bob", "bbs_auth=b;", 1002, ""));
        // Switching to alice last leaves her as the current user, which the first test asserts
        // through her selected marker.
        LoginManager.getInstance().switchAccount(new UserAccount(1, "alice", "bbs_auth=a;", 1001, ""));
        activity = Robolectric.buildActivity(AccountManagerActivity.class,
                LoginManager.createAccountManagerIntent(RuntimeEnvironment.getApplication())).setup().get();
        rows = activity.findViewById(R.id.ll_account);
    }

    /**
     * Finds a row by the text of its nickname view rather than by position, so the tests don't
     * depend on the order rows are added. contentEquals compares the CharSequence from getText
     * directly, and a missing name fails the test with an AssertionError.
     */
    private View row(String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tv_nickname)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row for " + name);
    }

    private void assertLoginOpened(int requestCode) {
        // getNextStartedActivityForResult takes the earliest launch not yet consumed, so each call
        // checks the next started activity in order.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(requestCode, login.requestCode);
    }

    @Test
    public void listsAccountsWithTheCurrentMarkedAndSwitchesAfterConfirm() {
        assertEquals(2, rows.getChildCount());
        assertTrue(row("alice").findViewById(R.id.iv_current).isSelected());
        assertFalse(row("bob").findViewById(R.id.iv_current).isSelected());

        // Clicking another account's row does not switch at once; the switch waits on a popup,
        // which is read from the application shadow as its latest popup window.
        row("bob").performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.tv_confirm).performClick();

        assertEquals("bob", CurrentUserHolder.getCurrentUser().getUserName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletingTheCurrentAccountInEditModeLogsOutAndOpensLogin() {
        // Edit is clicked before and after the row click, so the row click falls inside edit mode.
        // There it removes the account, here the current one, instead of switching.
        activity.findViewById(R.id.tv_edit).performClick();
        row("alice").performClick();
        activity.findViewById(R.id.tv_edit).performClick();

        assertFalse(CurrentUserHolder.getCurrentUser().isLoggedIn());
        assertEquals(1, LoginManager.getInstance().getAccountList().size());
        assertEquals("bob", LoginManager.getInstance().getAccountList().get(0).getUserName());
        // Code 1 is also the request used after an explicit logout in the next test.
        assertLoginOpened(1);
    }

    @Test
    public void addsAnAccountAndLogsOut() {
        activity.findViewById(R.id.rl_account_add).performClick();
        assertLoginOpened(2);
        // Answers the pending login request with RESULT_OK and carol's account, encoded by
        // UserIntentHelper as the login screen would return it; receiveResult uses the request
        // intent to find which request this answers.
        shadowOf(activity).receiveResult(LoginManager.createLoginIntent(activity), Activity.RESULT_OK,
                UserIntentHelper.toIntent(new UserAccount(3, "carol", "bbs_auth=c;", 1003, "")));
        assertTrue(activity.isFinishing());

        // The logout control still responds after the screen has begun finishing.
        activity.findViewById(R.id.ll_logout).performClick();
        assertFalse(CurrentUserHolder.getCurrentUser().isLoggedIn());
        assertLoginOpened(1);
    }

    @Test
    public void signingInAgainReplacesTheSavedAccountInItsPlace() {
        // Same uid and name as bob's saved account, with a new cookie.
        LoginManager.getInstance().switchAccount(new UserAccount(2, "bob", "bbs_auth=b2;", 1002, ""));

        assertEquals(2, LoginManager.getInstance().getAccountList().size());
        assertEquals("bbs_auth=b2;", LoginManager.getInstance().getAccountList().get(0).getUserCookie());
        assertEquals("alice", LoginManager.getInstance().getAccountList().get(1).getUserName());
    }
}
