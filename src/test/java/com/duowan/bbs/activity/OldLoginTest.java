/*
 * Covers the older account screens: LoginActivity opened with LOGINTYPE 5, Register with its
 * picture code, and ActiveBbsUser, which creates the forum user for a login account that has none.
 * Login accounts live in StandInAccounts with a name, password and yyuid, and forum users live in
 * the ForumServer. The tests fill the screens' edit fields directly, click, and check toasts,
 * results and CurrentUserHolder. launch takes its activity class from an intent, so a screen that
 * another screen started can be opened from the captured intent.
 */
package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.StandIns;
import com.duowan.bbs.login.CurrentUserHolder;
import com.duowan.bbs.standin.ForumServer;
import com.yy.android.udbopensdk.StandInAccounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OldLoginTest {

    private ForumServer forum;

    @Before
    public void setUp() {
        forum = StandIns.forum();
    }

    private static <T extends Activity> T launch(Intent intent) {
        // The unchecked casts leave it to the caller to assign the result to the activity type the
        // intent names.
        return (T) Robolectric.buildActivity((Class<T>) classOf(intent), intent).setup().get();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // An intent whose class cannot be loaded fails the test with IllegalStateException.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static LoginActivity login() {
        // LOGINTYPE 5 is the same value the account manager's add button sends.
        return launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("LOGINTYPE", 5));
    }

    private static void submit(LoginActivity login, String account, String password) {
        login.accountEdit.setText(account);
        login.passwordEdit.setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void oldLoginIsPrefilledSignsInRefusesAWrongPasswordAndOpensItsLinks() {
        ForumServer.User alice = forum.addUser("alice", 1001, 2);
        ForumServer.User bob = forum.addUser("bob", 1002, 1);
        // bob's login account carries his forum user's yyuid, which is how a successful login
        // resolves to bob.uid.
        StandInAccounts.add("bob", "secret", bob.yyuid);
        SignIn.as(forum, alice);

        LoginActivity login = login();
        // The account field is prefilled with the signed-in user's name.
        assertEquals("alice", login.accountEdit.getText().toString());
        submit(login, "bob", "wrong");
        assertEquals("帐号或密码错误", ShadowToast.getTextOfLatestToast());

        submit(login, "bob", "secret");
        // A good password finishes the screen with RESULT_OK and switches the current user to bob.
        StandIns.waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(bob.uid, CurrentUserHolder.getCurrentUser().getUserId());

        LoginActivity links = login();
        links.findViewById(R.id.register).performClick();
        // Register is started for result, while the forgotten-password WebActivity is started
        // plainly.
        assertEquals(Register.class.getName(), shadowOf(links).getNextStartedActivityForResult().intent.getComponent().getClassName());
        links.findViewById(R.id.forget_password).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(links).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerRefusesAWrongPictureCodeAndRegistersWithTheRightOne() {
        Register register = launch(new Intent(RuntimeEnvironment.getApplication(), Register.class));
        register.passportEdit.setText("carol");
        register.passwordEdit.setText("pw123");
        register.confirmPasswordEdit.setText("pw123");
        String firstPicture = register.picId;
        // Prefixing x to the right code guarantees a mismatch; the failure also swaps in a new
        // picture, so the next attempt must answer the new picId.
        register.picCodeEdit.setText("x" + StandInAccounts.pictureCodeOf(firstPicture));
        register.findViewById(R.id.register_button).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNotEquals(firstPicture, register.picId);

        register.picCodeEdit.setText(StandInAccounts.pictureCodeOf(register.picId));
        register.findViewById(R.id.register_button).performClick();
        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("注册成功: carol", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void activeBbsUserMakesTheForumUserOfTheSignedInAccount() {
        // dave has a login account with yyuid 3003 but no forum user, so the login starts
        // ActiveBbsUser for result instead of finishing.
        StandInAccounts.add("dave", "pw", 3003);
        LoginActivity login = login();
        submit(login, "dave", "pw");
        StandIns.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);

        ActiveBbsUser activate = launch(shadowOf(login).getNextStartedActivityForResult().intent);
        ((TextView) activate.findViewById(R.id.et_name)).setText("Dave");
        activate.findViewById(R.id.btn_submit).performClick();
        StandIns.waitFor(activate::isFinishing);
        // Submitting a name creates the forum user Dave tied to that yyuid and signs it in.
        ForumServer.User dave = forum.findUser("Dave");
        assertEquals(3003, dave.yyuid);
        assertEquals(dave.uid, CurrentUserHolder.getCurrentUser().getUserId());
    }
}
