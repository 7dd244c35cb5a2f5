/*
 * Fetches video play info and base info from a JSON HTTP API and hands the results back through
 * callbacks. requestPlayInfo runs fetchPlayInfo as a background task via HttpHelper.runAsync. It
 * then posts the parsed VideoInfo as message 0 to ResultHandler, which calls the stored
 * PlayInfoCallback on the handler's thread. VideoListLoader posts its lists as message 1 the same
 * way. getVideoBaseInfo blocks on the network unless a small in-memory cache already holds the
 * vid. Network errors, bad JSON and a "code" other than 1 yield null rather than an exception.
 */
package com.duowan.vhuya.api;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.duowan.vhuya.http.HttpHelper;
import com.duowan.vhuya.model.VideoBaseInfo;
import com.duowan.vhuya.model.VideoInfo;
import com.duowan.vhuya.model.VideoListItem;

import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoApi {
    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile VideoApi instance;

    /**
     * The video API's address; the system property "vhuya.api.url" points it at another server.
     */
    static final String API_URL = System.getProperty( "vhuya.api.url", "http://api.video-host.example" );

    // VideoBaseInfo 缓存
    private BaseInfoCache baseInfoCache = new BaseInfoCache();

    // 回调方法
    private PlayInfoCallback playInfoCallback;
    /**
     * Only message 1 reads this field; while it is null, that message is dropped.
     */
    private VideoListCallback listCallback;

    /**
     * Package-private so that VideoListLoader can post to it. The Handler is built with the
     * singleton, so it binds to the Looper of the thread that first calls getInstance; that thread
     * must have a Looper, or construction throws.
     */
    ResultHandler resultHandler = new ResultHandler( this );

    private VideoApi() {
    }

    /**
     * The unsynchronized first check skips the lock once the instance exists. The second check,
     * inside the lock, stops two threads that both saw null from each creating an instance.
     */
    public static VideoApi getInstance() {
        if ( instance == null ) {
            synchronized ( VideoApi.class ) {
                if ( instance == null ) {
                    instance = new VideoApi();
                }
            }
        }
        return instance;
    }

    /**
     * The callback field is replaced before the request starts. With overlapping calls, both
     * results reach the last callback given.
     */
    public void requestPlayInfo( final String vid, final PlayInfoCallback callback ) {
        playInfoCallback = callback;
        HttpHelper.runAsync( new Runnable() {
            @Override
            public void run() {
                VideoInfo info = fetchPlayInfo( vid, false );
                // Message code 0 routes to the play-info branch of ResultHandler; a null info
                // means the fetch failed.
                resultHandler.obtainMessage( 0, info ).sendToTarget();
            }
        } );
    }

    /**
     * Builds a GET to index.php with r=play/video and the vid, adding partner=aipai when isFull is
     * true, as VideoListLoader does. The "result" object is parsed only when the response's "code"
     * is 1. An empty body, another code, bad JSON, a sorting error or a network error all return
     * null. This runs on the calling thread, so Android callers must keep it off the main thread.
     */
    VideoInfo fetchPlayInfo( final String vid, boolean isFull ) {
        VideoInfo info = null;
        HttpURLConnection conn = null;
        try {
            final Map< String, String > params = new HashMap< String, String >();
            params.put( "vid", vid );
            params.put( "r", "play/video" );
            if ( isFull ) {
                params.put( "partner", "aipai" );
            }
            final String query = HttpHelper.buildQuery( params );
            final URL url = new URL( API_URL + "/index.php?" + query );
            conn = HttpHelper.openConnection( url, "GET" );
            final String json = HttpHelper.readResponse( conn );
            if ( !TextUtils.isEmpty( json ) ) {
                final JSONObject result = new JSONObject( json );
                if ( result.getInt( "code" ) == 1 ) {
                    info = parsePlayInfo( result.getJSONObject( "result" ) );
                }
            }
        }
        catch ( final Exception e ) {
            e.printStackTrace();
        }
        finally {
            // conn stays null if building the URL or opening the connection threw; otherwise the
            // connection is released on success and on failure.
            if ( conn != null ) {
                conn.disconnect();
            }
        }
        return info;
    }

    /**
     * Every key is optional, and a missing key leaves the matching VideoInfo field unset. Rate
     * items are sorted by definition before they are stored.
     */
    private VideoInfo parsePlayInfo( final JSONObject result ) throws JSONException {
        final VideoInfo info = new VideoInfo();

        if ( result.has( "cover" ) ) {
            info.setCover( result.getString( "cover" ) );
        }
        if ( result.has( "code" ) ) {
            info.setEmbedCode( parseEmbedCode( result.getJSONObject( "code" ) ) );
        }
        if ( result.has( "items" ) ) {
            List< VideoInfo.RateItem > items = parseItems( result.getJSONArray( "items" ) );
            // An empty list skips the sort but is still stored.
            if ( items.size() > 0 ) {
                // 按照清晰度排序
                Collections.sort( items, new Comparator< VideoInfo.RateItem >() {
                    @Override
                    public int compare( VideoInfo.RateItem lhs, VideoInfo.RateItem rhs ) {
                        return compareRates( lhs, rhs );
                    }

                    // Puts "yuanhua" after numeric definitions and orders the rest by their
                    // integer value. For example, 720 against "yuanhua" returns -1, and 360
                    // against 720 gives 360 - 720 = -360, so 720, "yuanhua", 360 sorts to 360,
                    // 720, "yuanhua". Any other non-numeric definition makes parseInt throw
                    // NumberFormatException, which fetchPlayInfo catches, so the whole result
                    // becomes null.
                    public int compareRates( VideoInfo.RateItem lhs, VideoInfo.RateItem rhs ) {
                        if ( lhs.getDefinition().equals( "yuanhua" ) ) {
                            return 1;
                        }
                        else if ( rhs.getDefinition().equals( "yuanhua" ) ) {
                            return -1;
                        }
                        else {
                            return Integer.parseInt( lhs.getDefinition() ) - Integer.parseInt( rhs.getDefinition() );
                        }
                    }

                } );
            }
            info.setItems( items );
        }
        return info;
    }

    /**
     * Copies swf, html and url when they are present; absent keys stay unset.
     */
    private VideoInfo.EmbedCode parseEmbedCode( final JSONObject code ) throws JSONException {
        final VideoInfo.EmbedCode embedCode = new VideoInfo.EmbedCode();

        if ( code.has( "swf" ) ) {
            embedCode.setSwf( code.getString( "swf" ) );
        }
        if ( code.has( "html" ) ) {
            embedCode.setHtml( code.getString( "html" ) );
        }
        if ( code.has( "url" ) ) {
            embedCode.setUrl( code.getString( "url" ) );
        }

        return embedCode;
    }

    /**
     * Keeps the server's array order; an element that is not a JSON object makes getJSONObject
     * throw, and the whole fetch then returns null.
     */
    private List< VideoInfo.RateItem > parseItems( final JSONArray items ) throws JSONException {
        final List< VideoInfo.RateItem > rateItems = new ArrayList< VideoInfo.RateItem >();
        for ( int i = 0; i < items.length(); i++ ) {
            rateItems.add( parseItem( items.getJSONObject( i ) ) );
        }
        return rateItems;
    }

    /**
     * Every field is read with getString, so numeric values such as size, width or bitrate end up
     * in their string form; a missing key leaves its field unset.
     */
    private VideoInfo.RateItem parseItem( final JSONObject item ) throws JSONException {
        final VideoInfo.RateItem rateItem = new VideoInfo.RateItem();
        if ( item.has( "transcode_id" ) ) {
            rateItem.setTranscodeId( item.getString( "transcode_id" ) );
        }
        if ( item.has( "vid" ) ) {
            rateItem.setVid( item.getString( "vid" ) );
        }
        if ( item.has( "video_name" ) ) {
            rateItem.setVideoName( item.getString( "video_name" ) );
        }
        if ( item.has( "task_id" ) ) {
            rateItem.setTaskId( item.getString( "task_id" ) );
        }
        if ( item.has( "task_name" ) ) {
            rateItem.setTaskName( item.getString( "task_name" ) );
        }
        if ( item.has( "status" ) ) {
            rateItem.setStatus( item.getString( "status" ) );
        }
        if ( item.has( "can_play" ) ) {
            rateItem.setCanPlay( item.getString( "can_play" ) );
        }
        if ( item.has( "format" ) ) {
            rateItem.setFormat( item.getString( "format" ) );
        }
        if ( item.has( "definition" ) ) {
            rateItem.setDefinition( item.getString( "definition" ) );
        }
        if ( item.has( "size" ) ) {
            rateItem.setSize( item.getString( "size" ) );
        }
        if ( item.has( "width" ) ) {
            rateItem.setWidth( item.getString( "width" ) );
        }
        if ( item.has( "height" ) ) {
            rateItem.setHeight( item.getString( "height" ) );
        }
        if ( item.has( "duration" ) ) {
            rateItem.setDuration( item.getString( "duration" ) );
        }
        if ( item.has( "bitrate" ) ) {
            rateItem.setBitrate( item.getString( "bitrate" ) );
        }
        if ( item.has( "cover" ) ) {
            rateItem.setCover( item.getString( "cover" ) );
        }
        if ( item.has( "md5" ) ) {
            rateItem.setMd5( item.getString( "md5" ) );
        }
        if ( item.has( "path" ) ) {
            rateItem.setPath( item.getString( "path" ) );
        }
        if ( item.has( "transcode" ) ) {
            rateItem.setTranscode( parseTranscode( item.getJSONObject( "transcode" ) ) );
        }

        return rateItem;
    }

    /**
     * urls keeps the server's order; VideoListLoader picks one entry from it at random.
     */
    private VideoInfo.TranscodeInfo parseTranscode( final JSONObject transcode ) throws JSONException {
        final VideoInfo.TranscodeInfo info = new VideoInfo.TranscodeInfo();
        if ( transcode.has( "transcode_id" ) ) {
            info.setTranscodeId( transcode.getString( "transcode_id" ) );
        }
        if ( transcode.has( "video_name" ) ) {
            info.setVideoName( transcode.getString( "video_name" ) );
        }
        if ( transcode.has( "size" ) ) {
            info.setSize( transcode.getString( "size" ) );
        }
        if ( transcode.has( "width" ) ) {
            info.setWidth( transcode.getString( "width" ) );
        }
        if ( transcode.has( "height" ) ) {
            info.setHeight( transcode.getString( "height" ) );
        }
        if ( transcode.has( "duration" ) ) {
            info.setDuration( transcode.getString( "duration" ) );
        }
        if ( transcode.has( "path" ) ) {
            info.setPath( transcode.getString( "path" ) );
        }
        if ( transcode.has( "urls" ) ) {
            List< String > urls = new ArrayList< String >();
            JSONArray arr = transcode.getJSONArray( "urls" );
            for ( int i = 0; i < arr.length(); i++ ) {
                urls.add( arr.getString( i ) );
            }
            info.setUrls( urls );
        }
        return info;
    }

    /**
     * Checks the cache first; on a miss it makes a blocking GET with r=play/baseinfo and caches
     * the parsed result. Unlike fetchPlayInfo, it parses the top-level object and does not check
     * "code". An empty body or any error returns null and caches nothing, so the next call tries
     * again. The lookup and the insert take the cache lock separately, so two threads that miss on
     * the same vid can both fetch it and both add an entry.
     */
    public VideoBaseInfo getVideoBaseInfo( final String vid ) {
        VideoBaseInfo result = baseInfoCache.get( vid );
        if ( result == null ) {
            HttpURLConnection conn = null;
            try {
                final Map< String, String > params = new HashMap< String, String >();
                params.put( "vid", vid );
                params.put( "r", "play/baseinfo" );
                final String query = HttpHelper.buildQuery( params );
                final URL url = new URL( API_URL + "/index.php?" + query );
                conn = HttpHelper.openConnection( url, "GET" );
                final String json = HttpHelper.readResponse( conn );
                if ( !TextUtils.isEmpty( json ) ) {
                    result = parseBaseInfo( new JSONObject( json ) );
                    baseInfoCache.put( result );
                }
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
        return result;
    }

    /**
     * Each key is optional; a missing key leaves its field unset.
     */
    private VideoBaseInfo parseBaseInfo( final JSONObject result ) throws JSONException {
        final VideoBaseInfo info = new VideoBaseInfo();
        if ( result.has( "vid" ) ) {
            info.setVid( result.getString( "vid" ) );
        }
        if ( result.has( "video_id" ) ) {
            info.setVideoId( result.getString( "video_id" ) );
        }
        if ( result.has( "title" ) ) {
            info.setTitle( result.getString( "title" ) );
        }
        if ( result.has( "channel_id" ) ) {
            info.setChannelId( result.getString( "channel_id" ) );
        }
        if ( result.has( "source_name" ) ) {
            info.setSourceName( result.getString( "source_name" ) );
        }
        return info;
    }

    // 视频缓存内部类
    private static class BaseInfoCache {
        /**
         * Holds at most 10 entries. put evicts in insertion order and get does not refresh an
         * entry, so the 11th put removes the first one added, however often it was read.
         */
        final int capacity = 10;
        List< VideoBaseInfo > entries = new ArrayList< VideoBaseInfo >();

        /**
         * Duplicates are not checked, so one vid can fill several slots; get returns the oldest of
         * them.
         */
        synchronized void put( final VideoBaseInfo entry ) {
            if ( entries.size() >= capacity ) {
                entries.remove( 0 );
            }
            entries.add( entry );
        }

        /**
         * Linear scan over at most 10 entries; vid must be non-null, since equals is called on it.
         */
        synchronized VideoBaseInfo get( final String vid ) {
            for ( final VideoBaseInfo entry : entries ) {
                if ( vid.equals( entry.getVid() ) ) {
                    return entry;
                }
            }
            return null;
        }
    }

    // 播放列表callback
    public interface VideoListCallback {
        /**
         * Receives the list posted by VideoListLoader, which is empty when the fetch failed.
         */
        public void onListLoaded( List< VideoListItem > videoList );
    }

    // 播放视频callback
    public interface PlayInfoCallback {
        /**
         * Called on the handler's thread, with null when the fetch or the parse failed.
         */
        public void onPlayInfoLoaded( VideoInfo info );
    }

    // 声明一个软引用的Handler
    class ResultHandler extends Handler {
        /**
         * Held softly; handleMessage drops every message once the reference is gone.
         */
        private SoftReference< VideoApi > videoApiRef = null;

        public ResultHandler( VideoApi videoApi ) {
            videoApiRef = new SoftReference< VideoApi >( videoApi );
        }

        @Override
        public void handleMessage( Message msg ) {
            if ( videoApiRef != null && videoApiRef.get() != null ) {
                // Code 0 carries a VideoInfo, which may be null, and code 1 a List of
                // VideoListItem; any other code is ignored.
                switch ( msg.what ) {
                    case 0:
                        if ( playInfoCallback != null ) {
                            playInfoCallback.onPlayInfoLoaded( ( VideoInfo ) msg.obj );
                        }
                        break;
                    case 1:
                        if ( listCallback != null ) {
                            listCallback.onListLoaded( ( List< VideoListItem > ) msg.obj );
                        }
                        break;
                }
            }
        }

    }
}
