/*
 * Implemented by VhuyaPlayerView. Positions, durations and seek targets are in milliseconds, the
 * buffer percentage runs from 0 to 100, loadVideo starts from a vid, and selectRate switches to
 * another definition.
 */
package com.duowan.vhuya.player;

import com.duowan.vhuya.model.VideoInfo;

/**
 * What the controls and the host may do with the player.
 */
public interface PlayerControlBridge {
    void loadVideo( String vid );

    void start();

    void pause();

    void stop();

    boolean isPlaying();

    int getDuration();

    int getCurrentPosition();

    int getBufferPercentage();

    void seekTo( int ms );

    boolean canPause();

    boolean canSeekBackward();

    boolean canSeekForward();

    boolean isInPlaybackState();

    void setFullscreen( boolean fullscreen );

    void selectRate( VideoInfo.RateItem rate );
}
