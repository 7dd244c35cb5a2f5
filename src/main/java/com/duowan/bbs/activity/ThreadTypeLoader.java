package com.duowan.bbs.activity;

import android.os.Handler;

/** Loads the thread types of EditPostActivity's forum. */
class ThreadTypeLoader extends PostLoadThread {

    ThreadTypeLoader(EditPostActivity a, Handler handler) {
        super(a, a.forumId, handler);
    }
}
