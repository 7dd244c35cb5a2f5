/*
 * Writes debug messages, optionally with a throwable, to Android's log under the single tag
 * "VhuyaPlayer".
 */
package com.duowan.vhuya.log;

import android.util.Log;

/**
 * 全局日志输出
 *
 */
public class Logger {
    public static void log( String message ) {
        logDebug( message, null );
    }

    public static void logDebug( String message, Throwable ex ) {
        Log.d( "VhuyaPlayer", message, ex );
    }
}
