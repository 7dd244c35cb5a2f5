/*
 * Drives one MediaPlayer at a time, whose life is tracked by mediaPlayer and prepared;
 * isInPlaybackState needs both, and release resets them. A vid goes through loadVideo to VideoApi,
 * whose answer arrives in onPlayInfoLoaded and reaches the controller. The controller's rate
 * choice comes back through selectRate into openVideo, which setVideoPath also calls with a plain
 * address. openVideo prepares the player asynchronously, then onPrepared seeks to startPosition
 * and plays if playWhenPrepared is set. Any failure releases the player and shows an error on the
 * controller, while the surface callbacks attach and detach the display apart from the player's
 * life.
 */
package com.duowan.vhuya.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.duowan.vhuya.ResourceIds;
import com.duowan.vhuya.api.VideoApi;
import com.duowan.vhuya.listener.PlayerEventListener;
import com.duowan.vhuya.listener.VideoSourceListener;
import com.duowan.vhuya.model.VideoInfo;
import com.duowan.vhuya.stats.StatsReporter;

import java.io.IOException;

/**
 * The player: a MediaPlayer drawing on a SurfaceView, with VhuyaControllerView over it. It plays an
 * address, or a vid whose play info VideoApi fetches, starting with the first definition.
 */
public class VhuyaPlayerView extends FrameLayout implements PlayerControlBridge, VideoApi.PlayInfoCallback,
        SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener {
    private final VhuyaControllerView controller;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private boolean prepared;
    private boolean playWhenPrepared;
    private int startPosition;
    private int bufferPercentage;
    private String vid;
    private PlayerEventListener eventListener;
    private VideoSourceListener sourceListener;

    /**
     * The surface fills the view and the controller is anchored to it and given this player to
     * drive.
     */
    public VhuyaPlayerView( Context context, AttributeSet attrs ) {
        super( context, attrs );
        SurfaceView surfaceView = new SurfaceView( context );
        surfaceView.getHolder().addCallback( this );
        addView( surfaceView, new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
        controller = new VhuyaControllerView( context );
        controller.setAnchorView( surfaceView );
        controller.setVhuyaPlayer( this );
    }

    public void setPlaybackEventListener( PlayerEventListener listener ) {
        eventListener = listener;
    }

    /**
     * Sets up the stats for appId and hands the listener this player to load videos with.
     */
    public void initialize( String appId, VideoSourceListener listener ) {
        StatsReporter.init( getContext(), appId );
        sourceListener = listener;
        listener.onPlayerReady( this );
    }

    public void setVideoPath( String url ) {
        // The vid is cleared, so later stats reports from start carry a null vid; playback starts
        // from 0 as soon as the player is prepared.
        vid = null;
        playWhenPrepared = true;
        openVideo( url, 0 );
    }

    @Override
    public void loadVideo( String vid ) {
        this.vid = vid;
        // The old player is freed before the request, so nothing plays while the new info is
        // fetched. playWhenPrepared is left as the last start or pause set it.
        release();
        controller.setLoadingViewVisibility( true );
        StatsReporter.reportLoad( vid );
        VideoApi.getInstance().requestPlayInfo( vid, this );
    }

    @Override
    public void onPlayInfoLoaded( VideoInfo info ) {
        // A null info, a null item list or an empty one all show the unknown-error text.
        if ( info == null || info.getItems() == null || info.getItems().isEmpty() ) {
            showError( ResourceIds.StringIds.player_error_text_unknown );
        }
        else {
            // Checks the first definition, which comes back here through selectRate.
            controller.setVideoRate( info.getItems() );
        }
    }

    @Override
    public void selectRate( VideoInfo.RateItem rate ) {
        // The current position is read before openVideo releases the old player, so switching
        // definitions keeps the place. For example, at 65000 ms the new player seeks to 65000 once
        // prepared; when nothing is prepared yet, it starts at 0.
        openVideo( rate.getTranscode().getUrls().get( 0 ), isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0 );
    }

    private void openVideo( String url, int position ) {
        // Releasing first keeps at most one MediaPlayer, and leaves prepared false until the new
        // player's onPrepared.
        release();
        startPosition = position;
        controller.setLoadingViewVisibility( true );
        if ( sourceListener != null ) {
            sourceListener.onVideoUrlChanged( url );
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener( this );
        mediaPlayer.setOnErrorListener( this );
        mediaPlayer.setOnInfoListener( this );
        mediaPlayer.setOnBufferingUpdateListener( this );
        mediaPlayer.setOnCompletionListener( this );
        try {
            mediaPlayer.setDataSource( url );
            // When the surface does not exist yet, surfaceCreated attaches it to this player
            // later.
            if ( surfaceHolder != null ) {
                mediaPlayer.setDisplay( surfaceHolder );
            }
            // prepareAsync returns at once; onPrepared or onError follows on the player's
            // callbacks.
            mediaPlayer.prepareAsync();
        }
        catch ( IOException | RuntimeException e ) {
            // A failure from setDataSource or prepareAsync takes the same path as a player error:
            // release, then the unknown-error text.
            onError( mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0 );
        }
    }

    private void release() {
        if ( mediaPlayer != null ) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The reset makes isInPlaybackState false and starts the buffer figure over from 0.
        prepared = false;
        bufferPercentage = 0;
    }

    private void showError( int tip ) {
        controller.showError( true, getResources().getString( tip ) );
    }

    @Override
    public void onPrepared( MediaPlayer mp ) {
        prepared = true;
        controller.setLoadingViewVisibility( false );
        // prepared is already true here, so seekTo moves the player at once, clears startPosition
        // and reports the seek to the listener; a position of 0 seeks nothing.
        if ( startPosition > 0 ) {
            seekTo( startPosition );
        }
        // playWhenPrepared is set by start and setVideoPath and cleared by pause, so a start or
        // pause called before preparing decides whether playback begins.
        if ( playWhenPrepared ) {
            start();
        }
        controller.setControllerViewVisibility( true );
    }

    @Override
    public boolean onError( MediaPlayer mp, int what, int extra ) {
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        release();
        showError( what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK
                ? ResourceIds.StringIds.player_error_text_invalid_progressive_playback
                : ResourceIds.StringIds.player_error_text_unknown );
        return true;
    }

    @Override
    public boolean onInfo( MediaPlayer mp, int what, int extra ) {
        // Buffering start shows the loading view and buffering end hides it; the listener gets the
        // latest percentage from onBufferingUpdate. Returning false leaves every info code
        // unclaimed.
        if ( what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END ) {
            boolean buffering = what == MediaPlayer.MEDIA_INFO_BUFFERING_START;
            controller.setLoadingViewVisibility( buffering );
            if ( eventListener != null ) {
                eventListener.onBufferingChanged( buffering, bufferPercentage );
            }
        }
        return false;
    }

    @Override
    public void onBufferingUpdate( MediaPlayer mp, int percent ) {
        bufferPercentage = percent;
    }

    @Override
    public void onCompletion( MediaPlayer mp ) {
        // The controls are shown again at the end; the player is kept, so it can be started or
        // sought again.
        controller.setControllerViewVisibility( true );
    }

    @Override
    public void start() {
        // Called before preparing, start only records the wish, and onPrepared calls it again.
        // Every effective call reports a play, resumes after a pause included.
        playWhenPrepared = true;
        if ( isInPlaybackState() ) {
            mediaPlayer.start();
            StatsReporter.reportPlay( vid );
            if ( eventListener != null ) {
                eventListener.onPlay();
            }
        }
    }

    @Override
    public void pause() {
        // Called before preparing, pause cancels the automatic start in onPrepared.
        playWhenPrepared = false;
        if ( isPlaying() ) {
            mediaPlayer.pause();
            if ( eventListener != null ) {
                eventListener.onPlaybackPaused();
            }
        }
    }

    @Override
    public void stop() {
        // After stop no player is left; a new loadVideo or setVideoPath is needed to play again.
        release();
        if ( eventListener != null ) {
            eventListener.onClose();
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        return isInPlaybackState() ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    @Override
    public void seekTo( int ms ) {
        // A seek made before preparing is kept in startPosition and applied by onPrepared. The
        // listener hears of the seek in both cases, in whole seconds: 65400 ms gives 65.
        if ( isInPlaybackState() ) {
            mediaPlayer.seekTo( ms );
            startPosition = 0;
        }
        else {
            startPosition = ms;
        }
        if ( eventListener != null ) {
            eventListener.onSeek( ms / 1000 );
        }
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public boolean isInPlaybackState() {
        // mediaPlayer exists from openVideo on, but prepared turns true only in onPrepared, so
        // calls before then never reach the player.
        return mediaPlayer != null && prepared;
    }

    /**
     * Full screen turns the activity to landscape and hides the status bar; leaving it turns back.
     */
    @Override
    public void setFullscreen( boolean fullscreen ) {
        // The cast needs the view's context to be an Activity; any other context throws
        // ClassCastException.
        Activity activity = ( Activity ) getContext();
        activity.setRequestedOrientation( fullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        if ( fullscreen ) {
            activity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        }
        else {
            activity.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
        }
    }

    @Override
    public void surfaceCreated( SurfaceHolder holder ) {
        // The holder is kept so a player opened later gets it in openVideo.
        surfaceHolder = holder;
        if ( mediaPlayer != null ) {
            mediaPlayer.setDisplay( holder );
        }
    }

    @Override
    public void surfaceChanged( SurfaceHolder holder, int format, int width, int height ) {
    }

    @Override
    public void surfaceDestroyed( SurfaceHolder holder ) {
        // The display is detached as the surface goes, so the player no longer holds a destroyed
        // surface.
        surfaceHolder = null;
        if ( mediaPlayer != null ) {
            mediaPlayer.setDisplay( null );
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window frees the player and resets its state.
        release();
    }
}
