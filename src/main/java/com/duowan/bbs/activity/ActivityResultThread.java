package com.duowan.bbs.activity;

import android.content.Intent;
import android.os.Handler;

/** PostActivity's picture, copied into a file of the app. */
class ActivityResultThread extends ThreadImageLoadThread {

    ActivityResultThread(PostActivity a, int requestCode, Intent data, Handler handler) {
        super(a, requestCode, data, handler);
    }
}
