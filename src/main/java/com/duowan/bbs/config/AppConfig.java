package com.duowan.bbs.config;

/**
 * Addresses of the forum. The system property "bbs.url" points the app at another forum server
 * (the tests and the start command point it at the stand-in on this machine).
 */
public class AppConfig {

    public static final String BBS_URL = System.getProperty("bbs.url", "http://bbs.duowan.com/");

    /** The web page with the signed-in user's sign-in days (the login cookies carry the user). */
    public static final String SIGN_CALENDAR_URL = BBS_URL + "plugin.php?id=sign_calendar";

    /** The web page of a thread, shared as its link; %d is the thread's tid. */
    public static final String THREAD_SHARE_URL = BBS_URL + "forum.php?mod=viewthread&tid=%d";
}
