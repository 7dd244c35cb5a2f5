/*
 * Exercises the login screen against StandIns.forum() and the StandInAccounts table. setUp gives
 * alice the password secret, uid 1001 and a forum user, subscribes an Events recorder to the
 * default EventBus, and builds LoginActivity from the app's login intent. Each test types into the
 * fields, clicks login, and awaits the outcome with StandIns.waitFor instead of checking at once.
 * waitForResult then decodes the UserAccount the activity returned with RESULT_OK. The cases cover
 * password sign in, a wrong password, picture and SMS code steps, activating a forum user on first
 * sign in, and the register and forgotten password links.
 */
package com.duowan.bbs.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.duowan.bbs.R;
import com.duowan.bbs.StandIns;
import com.duowan.bbs.activity.WebActivity;
import com.duowan.bbs.login.udb.UserIntentHelper;
import com.duowan.bbs.standin.ForumServer;
import com.yy.android.udbopensdk.StandInAccounts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * An EventBus subscriber. It is public and static with a public onEvent method, as greenrobot
     * EventBus finds handlers that way, and it keeps every UserChangedEvent in arrival order.
     */
    public static class Events {
        public final List<UserChangedEvent> received = new ArrayList<>();

        public void onEvent(UserChangedEvent event) {
            received.add(event);
        }
    }

    private ForumServer forum;
    private final Events events = new Events();
    private LoginActivity activity;

    @Before
    public void setUp() {
        forum = StandIns.forum();
        StandInAccounts.add("alice", "secret", 1001);
        // alice exists both as an account and as a forum user. carol, added later only as an
        // account, has no forum user and so goes through activation.
        forum.addUser("alice", 1001, 2);
        EventBus.getDefault().register(events);
        activity = Robolectric.buildActivity(LoginActivity.class,
                LoginManager.createLoginIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    @After
    public void tearDown() {
        // The default bus is shared across tests, so without this the recorder of one test would
        // keep collecting events during later ones.
        EventBus.getDefault().unregister(events);
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Asserting enabled first makes a disabled button fail here, rather than as a timeout in a
     * later wait.
     */
    private void clickLogin() {
        View button = activity.findViewById(R.id.btn_login);
        assertTrue(button.isEnabled());
        button.performClick();
    }

    private UserAccount waitForResult() {
        // The screen finishing is the signal that a result has been set; only then are the result
        // code and intent read.
        StandIns.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return UserIntentHelper.fromIntent(shadowOf(activity).getResultIntent());
    }

    @Test
    public void signsInWithNameAndPassword() {
        // Both fields start empty. The button stays disabled until both account and password hold
        // text.
        assertFalse(activity.findViewById(R.id.btn_login).isEnabled());
        type(R.id.et_account, "alice");
        assertFalse("an empty password keeps the button disabled", activity.findViewById(R.id.btn_login).isEnabled());
        type(R.id.et_password, "secret");
        clickLogin();

        UserAccount account = waitForResult();
        assertEquals("alice", account.getUserName());
        // The returned account carries the forum user's uid, not just the name typed in.
        assertEquals(forum.findUser("alice").uid, account.getUserId());
        assertEquals("alice", CurrentUserHolder.getCurrentUser().getUserName());
        assertEquals("alice", LoginManager.getInstance().getAccountList().get(0).getUserName());
        // Reads the last event received, so earlier events posted during the test don't matter.
        assertEquals("alice", events.received.get(events.received.size() - 1).account.getUserName());
        // The push channel is bound under the new user, whose forum cookie the server recognises.
        StandIns.waitFor(() -> forum.pushBinding(com.duowan.bbs.AppContext.getDeviceUniqueId()) != null);
        // The binding stored under this device's id is the signed-in user's id.
        assertEquals(account.getUserId(), (int) forum.pushBinding(com.duowan.bbs.AppContext.getDeviceUniqueId()));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStays() {
        type(R.id.et_account, "alice");
        type(R.id.et_password, "wrong");
        clickLogin();

        // A toast is the only sign the attempt failed. The screen must not finish, no user may be
        // logged in, and the button must be enabled again for a retry.
        StandIns.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(CurrentUserHolder.getCurrentUser().isLoggedIn());
        assertTrue(activity.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void pictureCodeStepRefreshesAndSignsIn() {
        // From now on alice's sign in asks for a picture code, so the first login click reveals
        // the code row instead of finishing.
        StandInAccounts.requirePictureCode("alice");
        type(R.id.et_account, "alice");
        type(R.id.et_password, "secret");
        clickLogin();
        StandIns.waitFor(() -> activity.findViewById(R.id.ll_code).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_code).getVisibility());
        ImageView picture = activity.findViewById(R.id.iv_code);
        // The first drawable is kept so the wait below can detect a refresh by identity: tapping
        // the picture must install a new Drawable object, and the code row must stay visible.
        Drawable first = picture.getDrawable();

        picture.performClick();
        StandIns.waitFor(() -> picture.getDrawable() != first);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_code).getVisibility());

        // The code the account table expects for alice now; after the refresh the tap above
        // caused, it is read here rather than earlier.
        type(R.id.et_code, StandInAccounts.pictureCode("alice"));
        clickLogin();
        assertEquals("alice", waitForResult().getUserName());
    }

    @Test
    public void smsCodeStepSignsIn() {
        StandInAccounts.requireSmsCode("alice");
        type(R.id.et_account, "alice");
        type(R.id.et_password, "secret");
        clickLogin();
        StandIns.waitFor(() -> activity.findViewById(R.id.tv_code).getVisibility() == View.VISIBLE);

        // Tapping tv_code asks for an SMS. The wait holds until a code has been recorded for
        // alice, which is then typed in and submitted.
        activity.findViewById(R.id.tv_code).performClick();
        StandIns.waitFor(() -> StandInAccounts.lastSmsCode("alice") != null);
        type(R.id.et_code, StandInAccounts.lastSmsCode("alice"));
        clickLogin();
        assertEquals("alice", waitForResult().getUserName());
    }

    @Test
    public void firstSignInWithoutForumUserActivatesOne() {
        StandInAccounts.add("carol", "pw", 1003);
        type(R.id.et_account, "carol");
        type(R.id.et_password, "pw");
        clickLogin();

        // Peeking leaves the pending launch queued, so the next line can take it.
        StandIns.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent activate = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ActivateUserActivity.class.getName(), activate.getComponent().getClassName());

        // Robolectric does not run activities another one starts, so the activation screen is
        // built by hand from the intent the login screen launched.
        ActivateUserActivity activation = Robolectric.buildActivity(ActivateUserActivity.class, activate).setup().get();
        ((EditText) activation.findViewById(R.id.et_nickname)).setText("Carol");
        activation.findViewById(R.id.tv_gender).performClick();
        // The gender choice is made in a popup; choosing female stores gender 2 on the new forum
        // user, as asserted below.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_female).performClick();
        activation.findViewById(R.id.btn_submit).performClick();
        StandIns.waitFor(activation::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activation).getResultCode());
        assertNotNull(forum.findUser("Carol"));
        assertEquals(2, forum.findUser("Carol").gender);

        // Passes the activation result back to the login screen, which then finishes with the new
        // forum user, Carol, as the current user.
        shadowOf(activity).receiveResult(activate, Activity.RESULT_OK, shadowOf(activation).getResultIntent());
        assertEquals("Carol", waitForResult().getUserName());
        assertEquals("Carol", CurrentUserHolder.getCurrentUser().getUserName());
    }

    @Test
    public void registerAndForgotPasswordOpenTheirPages() {
        activity.findViewById(R.id.tv_register).performClick();
        Intent register = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), register.getComponent().getClassName());
        // The register link opens WebActivity with a url extra and the register string as its
        // title.
        assertTrue(register.getStringExtra("url").contains("reg4Wap.do"));
        assertEquals(activity.getString(R.string.register), register.getStringExtra("title"));

        activity.findViewById(R.id.tv_forget_password).performClick();
        Intent forgot = shadowOf(activity).getNextStartedActivity();
        // Only the forgotten password page's address is checked.
        assertTrue(forgot.getStringExtra("url").contains("/pwd/fgt/"));
    }
}
