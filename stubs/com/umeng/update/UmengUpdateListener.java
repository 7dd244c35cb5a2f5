/*
 * Stand-in for the umeng update SDK, which no package registry serves: the listener that gets the
 * answer of an update check.
 */
package com.umeng.update;

public interface UmengUpdateListener {

    /** status 0: a newer version (response), 1: none, 2: not on wifi, 3: timed out. */
    void onUpdateReturned(int status, UpdateResponse response);
}
