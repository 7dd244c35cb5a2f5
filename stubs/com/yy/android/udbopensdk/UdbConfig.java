/*
 * Stand-in for the YY sign-in SDK (not the real SDK). The stand-in keeps the settings but needs
 * neither: it answers in memory, without a network.
 */
package com.yy.android.udbopensdk;

public enum UdbConfig {
    INSTANCE;

    private String appId;
    private long rcvTimeOut;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /** Milliseconds. */
    public void setRcvTimeOut(long rcvTimeOut) {
        this.rcvTimeOut = rcvTimeOut;
    }
}
