/*
 * Callbacks for changes in playback state; FullscreenPlayerActivity implements them and finishes
 * itself in onClose.
 */
package com.duowan.vhuya.listener;

public interface PlayerEventListener {
    public void onBufferingChanged( boolean isBuffering, int percent );

    public void onPlay();

    public void onPlaybackPaused();

    public void onClose();

    public void onSeek( int seconds );
}
