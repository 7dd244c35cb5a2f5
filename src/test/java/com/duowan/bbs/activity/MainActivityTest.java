/*
 * Drives MainActivity through Robolectric against a ForumServer. It checks which bottom tab a
 * guest and a signed-in user start on, how a guest's tap on the mine tab goes through
 * LoginActivity and comes back selected, the two-press back exit and the tip that shows once. Each
 * test launches a fully set-up activity and reads views by id. SignIn.as puts alice in session
 * either before the launch or, in the first test, to make the account that is handed back as the
 * login result.
 */
package com.duowan.bbs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.SettingsPrefs;
import com.duowan.bbs.StandIns;
import com.duowan.bbs.login.LoginActivity;
import com.duowan.bbs.login.UserAccount;
import com.duowan.bbs.login.udb.UserIntentHelper;
import com.duowan.bbs.standin.ForumServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ForumServer forum;
    private ForumServer.User alice;

    @Before
    public void setUp() {
        forum = StandIns.forum();
        alice = forum.addUser("alice", 1001, 2);
    }

    private MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    @Test
    public void aGuestStartsOnTheSquareAndSignsInForTheOtherTabs() {
        MainActivity main = launch(intent());
        assertTrue(main.findViewById(R.id.main_tab_square).isSelected());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("squareFragment").isAdded());

        // As a guest, tapping the mine tab starts LoginActivity for result with request code 1 and
        // leaves the tab unselected until the result comes back.
        main.findViewById(R.id.main_tab_mine).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1, login.requestCode);
        assertFalse(main.findViewById(R.id.main_tab_mine).isSelected());

        UserAccount account = SignIn.as(forum, alice);
        // The result is delivered against the captured login intent, so it reaches
        // onActivityResult with that same request code 1 and the account packed by
        // UserIntentHelper.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, UserIntentHelper.toIntent(account));
        assertTrue(main.findViewById(R.id.main_tab_mine).isSelected());
        assertFalse(main.findViewById(R.id.main_tab_square).isSelected());
    }

    @Test
    public void aSignedInUserStartsOnAttentionOrOnMessagesWithTheUnreadCount() {
        SignIn.as(forum, alice);
        // Two unread items are added with true and one with false; the badge later reads 3, so
        // both kinds count.
        forum.addUnread(alice, true);
        forum.addUnread(alice, true);
        forum.addUnread(alice, false);
        MainActivity main = launch(intent());
        assertTrue(main.findViewById(R.id.main_tab_attention).isSelected());

        MainActivity messages = launch(intent().putExtra("message", true));
        assertTrue(messages.findViewById(R.id.main_tab_message).isSelected());
        TextView count = messages.findViewById(R.id.tv_message_count);
        // The count arrives after the launch, so the test waits for the badge to show before
        // reading its text.
        StandIns.waitFor(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("3", count.getText().toString());
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = launch(intent());
        // No clock time passes between the two presses: the first only shows the main_back_tips
        // toast and the second finishes the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.main_back_tips), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theTipHidesOnATapAndIsNotShownAgain() {
        MainActivity main = launch(intent());
        View tip = main.findViewById(R.id.tip_view);
        main.showTipView();
        assertEquals(View.VISIBLE, tip.getVisibility());

        tip.performClick();
        // One second of main-looper time lets the hide that follows the tap run; afterwards the
        // tip_main setting is true and showTipView leaves the tip gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, tip.getVisibility());
        assertTrue(SettingsPrefs.getBoolean("tip_main", false));
        main.showTipView();
        assertEquals(View.GONE, tip.getVisibility());
    }
}
