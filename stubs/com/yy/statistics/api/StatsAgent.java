/*
 * Stand-in for the YY statistics SDK, which no package registry serves. It keeps the old screens'
 * resume/pause calls in place and sends nothing.
 */
package com.yy.statistics.api;

import android.app.Activity;
import android.util.Log;

public class StatsAgent {

    private static final StatsAgent instance = new StatsAgent();

    public static StatsAgent getInstance() {
        return instance;
    }

    public void onResume(Activity activity) {
        Log.d("StatsAgent", "resume " + activity.getClass().getSimpleName());
    }

    public void onPause(Activity activity, String appKey) {
        Log.d("StatsAgent", "pause " + activity.getClass().getSimpleName());
    }
}
