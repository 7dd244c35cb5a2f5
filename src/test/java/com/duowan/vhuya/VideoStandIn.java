package com.duowan.vhuya;

import com.duowan.vhuya.standin.VideoServer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/**
 * Starts the video stand-in, empty, with the player's video API, stats and counter pointed at it
 * under their own host names (the test JVM's hosts file resolves them to this machine).
 */
public class VideoStandIn {

    public static VideoServer video() {
        try {
            VideoServer server = VideoServer.start();
            System.setProperty("vhuya.api.url", "http://api.video-host.example:" + server.port());
            System.setProperty("vhuya.stats.url", "http://stats.video-host.example:" + server.port());
            System.setProperty("vhuya.counter.url", "http://counter.web-analytics.example:" + server.port());
            server.reset();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's part: its MediaPlayer can play each file of the video, durationMs long. */
    public static void playable(VideoServer.Video video, int durationMs) {
        for (String url : video.urls.values()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 100));
        }
    }
}
