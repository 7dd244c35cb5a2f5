/*
 * Runs FullscreenPlayerActivity under Robolectric against the VideoServer from
 * VideoStandIn.video(), with one video whose files ShadowMediaPlayer will play for 60 seconds.
 * Each MediaPlayer the app creates is recorded through the create listener, and last() returns the
 * newest. play builds the activity from a url or vid extra and waits until the play button is
 * selected. idle advances the main looper by hand so that timed UI changes run. The tests cover
 * the play and seek controls, rate switching and the error tip, orientation and closing, and that
 * load and play are each reported once.
 */
package com.duowan.vhuya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.StandIns;
import com.duowan.vhuya.player.VhuyaPlayerView;
import com.duowan.vhuya.standin.VideoServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FullscreenPlayerActivityTest {

    private VideoServer server;
    private VideoServer.Video video;
    private FullscreenPlayerActivity activity;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        server = VideoStandIn.video();
        // urls is keyed by rate name; the tests read its 720 and 480 entries.
        video = server.addVideo("比赛集锦", "7", "yuanhua", "720", "480");
        VideoStandIn.playable(video, 60000);
        // players is a field of the test instance and JUnit makes a new instance per test, so each
        // test starts with an empty list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private void start(String extra, String value) {
        activity = Robolectric.buildActivity(FullscreenPlayerActivity.class,
                new Intent().putExtra(extra, value)).setup().get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void play(String extra, String value) {
        start(extra, value);
        StandIns.waitFor(() -> view(R.id.btn_play).isSelected());
    }

    private ShadowMediaPlayer last() {
        return players.get(players.size() - 1);
    }

    private void idle(int ms) {
        // Runs the main-looper tasks that fall due within that many milliseconds of simulated
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsByAddress() {
        play("url", video.urls.get("720"));
        assertEquals(View.VISIBLE, view(R.id.rl_top_bar).getVisibility());
        // By 5.1 s of looper time after playback starts, the bottom bar has been hidden.
        idle(5100);
        assertEquals(View.GONE, view(R.id.rl_bottom_bar).getVisibility());

        // A selected play button means playing. One click pauses and shows the play description,
        // and a second click resumes.
        view(R.id.btn_play).performClick();
        assertFalse(view(R.id.btn_play).isSelected());
        assertEquals("播放", view(R.id.btn_play).getContentDescription());
        view(R.id.btn_play).performClick();
        assertTrue(view(R.id.btn_play).isSelected());

        SeekBar seekBar = (SeekBar) view(R.id.seekbar);
        // The listener is called directly, as if the user dragged the bar. 50 on the bar maps to
        // 30000 ms of the 60000 ms video, shown as 00:30, and the player reaches that position
        // once the looper runs.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
        assertEquals("00:30", text(R.id.tv_play_time));
        idle(100);
        assertTrue(((VhuyaPlayerView) view(R.id.player_view)).getCurrentPosition() >= 30000);
    }

    @Test
    public void playsByVid() {
        play("vid", video.vid);
        // Loading by vid starts on the 480 file, and the rate label shows that rate.
        assertEquals("标清", text(R.id.tv_rate));
        assertEquals(DataSource.toDataSource(video.urls.get("480")), last().getDataSource());
        idle(3000);

        view(R.id.tv_rate).performClick();
        RadioGroup rates = (RadioGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // One option for each of the video's three files. The option at index 1 switches to the
        // 720 file, and playback goes on once the newest player is started.
        assertEquals(3, rates.getChildCount());
        assertEquals("原画", ((TextView) rates.getChildAt(2)).getText().toString());
        rates.getChildAt(1).performClick();
        StandIns.waitFor(() -> last().getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals("高清", text(R.id.tv_rate));
        assertEquals(DataSource.toDataSource(video.urls.get("720")), last().getDataSource());
        assertTrue(((VhuyaPlayerView) view(R.id.player_view)).getCurrentPosition() >= 3000);

        // The next video's rates replace this one's in the popup.
        VideoServer.Video next = server.addVideo("第二场", "7", "720", "480");
        VideoStandIn.playable(next, 60000);
        ((VhuyaPlayerView) view(R.id.player_view)).loadVideo(next.vid);
        // The wait holds until the new video's 480 file has been loaded. The rate popup is then
        // built again and lists only the two rates of the new video.
        StandIns.waitFor(() -> DataSource.toDataSource(next.urls.get("480")).equals(last().getDataSource()));
        view(R.id.tv_rate).performClick();
        rates = (RadioGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, rates.getChildCount());

        // A vid the server was never given ends in the error tip instead of playback.
        start("vid", "404");
        StandIns.waitFor(() -> view(R.id.tv_error_tip).getVisibility() == View.VISIBLE);
        assertEquals("无法播放此视频", text(R.id.tv_error_tip));
    }

    @Test
    public void togglesFullScreenAndCloses() {
        play("url", video.urls.get("480"));
        view(R.id.btn_full_screen).performClick();
        // The full screen button turns landscape on and off, and back finishes the activity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        view(R.id.btn_full_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        view(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reportsLoadAndPlayOnce() {
        play("vid", video.vid);
        // Pausing and resuming must not send a second play report.
        view(R.id.btn_play).performClick();
        view(R.id.btn_play).performClick();
        StandIns.waitFor(() -> server.reports("play/do", video.vid) == 1 && server.reports("webduowanvideo", video.vid) == 1);
        // After both play reports arrive, one more second lets any duplicate come in before the
        // counts are checked.
        idle(1000);
        assertEquals(1, server.reports("play/load", video.vid));
        assertEquals(1, server.reports("webduowanvideoload", video.vid));
        assertEquals(1, server.reports("play/do", video.vid));
    }
}
