/*
 * Static HTTP helpers that work independently. A shared thread pool runs background tasks,
 * buildQuery encodes a parameter map, openConnection sets the method and timeouts, and
 * readResponse drains the body of an opened connection.
 */
package com.duowan.vhuya.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plain HTTP for the video API and the stats: background runs, queries, GETs.
 */
public class HttpHelper {
    /**
     * A cached pool makes a new thread when none is idle and reuses idle ones, so a task never
     * waits in a queue behind another.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void runAsync( Runnable task ) {
        executor.execute( task );
    }

    /**
     * name=value pairs joined by '&', both URL-encoded; a null value is sent empty.
     */
    public static String buildQuery( Map< String, String > params ) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for ( Map.Entry< String, String > param : params.entrySet() ) {
            if ( query.length() > 0 ) {
                query.append( '&' );
            }
            // For example, {a: "x y", b: null} gives "a=x+y&b="; pairs come out in the map's own
            // iteration order.
            String value = param.getValue() == null ? "" : param.getValue();
            query.append( URLEncoder.encode( param.getKey(), "UTF-8" ) ).append( '=' ).append( URLEncoder.encode( value, "UTF-8" ) );
        }
        return query.toString();
    }

    public static HttpURLConnection openConnection( URL url, String method ) throws IOException {
        HttpURLConnection conn = ( HttpURLConnection ) url.openConnection();
        conn.setRequestMethod( method );
        // Both limits are in milliseconds: 10 seconds to connect, and 10 seconds for each read.
        conn.setConnectTimeout( 10000 );
        conn.setReadTimeout( 10000 );
        return conn;
    }

    /**
     * The body as UTF-8 text; an error status throws.
     */
    public static String readResponse( HttpURLConnection conn ) throws IOException {
        // The stream is read in 4096-byte chunks into memory before being decoded, so a multi-byte
        // character split across two chunks still decodes whole.
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for ( int n; ( n = in.read( buffer ) ) != -1; ) {
                out.write( buffer, 0, n );
            }
            return out.toString( "UTF-8" );
        }
        finally {
            // The stream is closed even when a read throws; the connection itself is not
            // disconnected here.
            in.close();
        }
    }
}
