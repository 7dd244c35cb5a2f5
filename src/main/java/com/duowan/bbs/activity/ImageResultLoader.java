package com.duowan.bbs.activity;

import android.content.Intent;
import android.os.Handler;

/** EditPostActivity's picture, copied into a file of the app. */
class ImageResultLoader extends ThreadImageLoadThread {

    ImageResultLoader(EditPostActivity a, int requestCode, Intent data, Handler handler) {
        super(a, requestCode, data, handler);
    }
}
