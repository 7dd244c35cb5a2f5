/*
 * Callbacks from a player view about its video source; FullscreenPlayerActivity uses onPlayerReady
 * to load the vid from its intent.
 */
package com.duowan.vhuya.listener;

import com.duowan.vhuya.player.PlayerControlBridge;

public interface VideoSourceListener {
    /**
     * 回调视频源
     */
    public void onVideoUrlChanged( String url );

    /**
     * 回调启动播放器
     */
    public void onPlayerReady( PlayerControlBridge playerControlBridge );

}
