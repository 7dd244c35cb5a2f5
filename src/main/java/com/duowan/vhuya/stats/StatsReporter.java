/*
 * Reports video load and play events to two stats servers. init creates one process-wide instance
 * from the application context and a non-empty appId. Until then, reportLoad and reportPlay do
 * nothing, as they also do for an empty vid. Each report fetches the video's base info through
 * VideoApi as a background task; when that succeeds, it sends one GET to the counter server's
 * c.gif and one to the stats server's index.php, both tagged with appId. reportLoad resets a
 * counter, so only the first reportPlay after a load, or since init, is sent.
 */
package com.duowan.vhuya.stats;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.duowan.vhuya.http.HttpHelper;
import com.duowan.vhuya.api.VideoApi;
import com.duowan.vhuya.model.VideoBaseInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class StatsReporter {
    private final Context appContext;
    private final String appId;
    /**
     * Plays sent since the last load; the check and the increment run on the caller's thread,
     * before any background task starts.
     */
    private int playCount;

    private static StatsReporter instance;

    /**
     * The stats and counter addresses; the system properties "vhuya.stats.url" and
     * "vhuya.counter.url" point them at other servers.
     */
    static final String STATS_URL = System.getProperty( "vhuya.stats.url", "http://stats.video-host.example" );
    static final String COUNTER_URL = System.getProperty( "vhuya.counter.url", "http://counter.web-analytics.example" );

    private StatsReporter( final Context context, final String appId ) {
        // Keeps the application context rather than the one passed in, so the singleton does not
        // hold an activity alive.
        appContext = context.getApplicationContext();
        this.appId = appId;
    }

    /**
     * appId is checked only on the first call; once an instance exists, later calls are ignored,
     * even with a different appId.
     */
    public static synchronized void init( final Context context, final String appId ) {
        if ( instance == null ) {
            if ( TextUtils.isEmpty( appId ) ) {
                throw new IllegalArgumentException( "appId can not be empty." );
            }
            instance = new StatsReporter( context, appId );
        }
    }

    public static void reportLoad( final String vid ) {
        if ( instance != null && !TextUtils.isEmpty( vid ) ) {
            instance.sendLoadStats( vid );
        }
    }

    public static void reportPlay( final String vid ) {
        if ( instance != null && !TextUtils.isEmpty( vid ) ) {
            instance.sendPlayStats( vid );
        }
    }

    private void sendLoadStats( final String vid ) {
        // Reset synchronously, so the next reportPlay for this load is sent even while the load
        // requests are still in flight.
        playCount = 0;

        final VideoApi api = VideoApi.getInstance();
        HttpHelper.runAsync( new Runnable() {
            @Override
            public void run() {
                // getVideoBaseInfo blocks on the network, so it runs inside the background task;
                // when the entry is cached, the later play report skips the lookup.
                VideoBaseInfo videoBaseInfo = api.getVideoBaseInfo( vid );
                if ( videoBaseInfo != null ) {
                    postWebStats( videoBaseInfo, "webduowanvideoload" );
                    postPlayStats( videoBaseInfo, "play/load" );
                }
            }
        } );
    }

    private void sendPlayStats( final String vid ) {
        // The post-increment tests the old value: from 0 the test is 0 <= 0, so the report is sent
        // and the counter becomes 1; the next call sees 1 and sends nothing until sendLoadStats
        // resets the counter.
        if ( playCount++ <= 0 ) {
            final VideoApi api = VideoApi.getInstance();
            HttpHelper.runAsync( new Runnable() {
                @Override
                public void run() {
                    VideoBaseInfo videoBaseInfo = api.getVideoBaseInfo( vid );
                    if ( videoBaseInfo != null ) {
                        postWebStats( videoBaseInfo, "webduowanvideo" );
                        postPlayStats( videoBaseInfo, "play/do" );
                    }
                }
            } );
        }
    }

    /**
     * Sends a GET to the stats server with r set to the given route and a millisecond timestamp.
     * The response body is read and ignored, and errors are only printed.
     */
    private void postPlayStats( final VideoBaseInfo info, final String request ) {
        HttpURLConnection conn = null;
        try {
            final Map< String, String > params = new HashMap< String, String >();
            params.put( "vid", info.getVid() );
            params.put( "channelId", info.getChannelId() );
            params.put( "type", appId );
            params.put( "r", request );
            params.put( "time", String.valueOf( System.currentTimeMillis() ) );

            final String query = HttpHelper.buildQuery( params );
            final URL url = new URL( STATS_URL + "/index.php?" + query );
            conn = HttpHelper.openConnection( url, "GET" );
            HttpHelper.readResponse( conn );
        }
        catch ( final Exception e ) {
            e.printStackTrace();
        }
        finally {
            if ( conn != null ) {
                conn.disconnect();
            }
        }
    }

    /**
     * Sends the same event to the counter server as c.gif query parameters, adding the title and a
     * per-install user id; action names the event type.
     */
    private void postWebStats( final VideoBaseInfo info, final String action ) {
        HttpURLConnection conn = null;
        try {
            final Map< String, String > params = new HashMap< String, String >();
            params.put( "vid", info.getVid() );
            params.put( "vname", info.getTitle() );
            params.put( "channel", info.getChannelId() );
            params.put( "time", String.valueOf( System.currentTimeMillis() ) );
            params.put( "ui", getUserId() );
            params.put( "laiyuanv3", appId );
            params.put( "act", action );

            final String query = HttpHelper.buildQuery( params );
            final URL url = new URL( COUNTER_URL + "/c.gif?" + query );
            conn = HttpHelper.openConnection( url, "GET" );
            HttpHelper.readResponse( conn );
        }
        catch ( final Exception e ) {
            e.printStackTrace();
        }
        finally {
            if ( conn != null ) {
                conn.disconnect();
            }
        }
    }

    /**
     * Creates the user id once and stores it in the "statistics" preferences under "ui", as the
     * string form of a random double such as "0.123". Being synchronized keeps two concurrent
     * first calls from generating and storing different ids. commit writes synchronously, and
     * callers here run on background tasks.
     */
    private synchronized String getUserId() {
        final SharedPreferences prefs = appContext.getSharedPreferences( "statistics", Context.MODE_PRIVATE );
        String ui = prefs.getString( "ui", null );
        if ( ui == null ) {
            ui = String.valueOf( new Random().nextDouble() );
            prefs.edit().putString( "ui", ui ).commit();
        }
        return ui;
    }
}
