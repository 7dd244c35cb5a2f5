package com.duowan.bbs.config;

/**
 * Addresses of the forum. The system property "bbs.url" points the app at another forum server
 * (the tests and the start command point it at the stand-in on this machine).
 */
public class AppConfig {

    public static final String BBS_URL = System.getProperty("bbs.url", "http://bbs.duowan.com/");
}
