/*
 * Stand-in for the Hiido statistics SDK, which no package registry serves; the app calls it under
 * this name. It keeps the page resume/pause calls in place and sends nothing.
 */
package com.yy.a.a;

import android.app.Activity;
import android.util.Log;

public class a_2 {

    /** How a page's pause is reported. */
    public enum PageActionReportOption {
        REPORT_ON_FUTURE_RESUME, DO_NOT_REPORT_ON_FUTURE_RESUME
    }

    private static final a_2 instance = new a_2();

    public static a_2 a() {
        return instance;
    }

    /** A page resumes, for the user with the given uid (0 when unknown). */
    public void a(long uid, Activity activity) {
        Log.d("Hiido", "resume " + activity.getClass().getSimpleName());
    }

    /** A page pauses. */
    public void a(Activity activity, PageActionReportOption option) {
        Log.d("Hiido", "pause " + activity.getClass().getSimpleName() + " " + option);
    }
}
