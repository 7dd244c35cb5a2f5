package com.duowan.bbs.activity;

import android.content.Intent;
import android.os.Handler;

/** PostReplyActivity's picture, copied into a file of the app. */
class PictureProcessThread extends ThreadImageLoadThread {

    PictureProcessThread(PostReplyActivity a, int requestCode, Intent data, Handler handler) {
        super(a, requestCode, data, handler);
    }
}
