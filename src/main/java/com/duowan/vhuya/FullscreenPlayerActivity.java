/*
 * Hosts a full-screen player view and picks its source from the launching intent. With a "vid"
 * extra it initializes the player with an app id and waits for onPlayerReady to load that id and
 * start playback; otherwise it plays the "url" extra as a direct path. Closing the player finishes
 * the activity, and the other player callbacks do nothing.
 */
package com.duowan.vhuya;

import android.app.Activity;
import android.os.Bundle;

import com.duowan.vhuya.listener.PlayerEventListener;
import com.duowan.vhuya.listener.VideoSourceListener;
import com.duowan.vhuya.player.PlayerControlBridge;
import com.duowan.vhuya.player.VhuyaPlayerView;

public class FullscreenPlayerActivity extends Activity implements VideoSourceListener, PlayerEventListener {
    private VhuyaPlayerView playerView;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( ResourceIds.LayoutIds.fullscreen_activity );

        playerView = ( VhuyaPlayerView ) findViewById( ResourceIds.ViewIds.player_view );
        playerView.setPlaybackEventListener( this );
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading runs on every onStart, so returning to the activity loads the source again.
        loadVideo();
    }

    private void loadVideo() {
        if ( getIntent().hasExtra( "vid" ) ) {
            playerView.initialize( "YOUR_APP_ID", this );
        }
        else {
            playerView.setVideoPath( getIntent().getStringExtra( "url" ) );
        }
    }

    @Override
    public void onVideoUrlChanged( String url ) {
    }

    @Override
    public void onPlayerReady( PlayerControlBridge playerControlBridge ) {
        // Reads the same "vid" extra whose presence made loadVideo call initialize.
        playerControlBridge.loadVideo( getIntent().getStringExtra( "vid" ) );
        playerView.start();

    }

    @Override
    public void onBufferingChanged( boolean isBuffering, int percentage ) {
    }

    @Override
    public void onPlay() {
    }

    @Override
    public void onPlaybackPaused() {
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onSeek( int seconds ) {

    }
}
