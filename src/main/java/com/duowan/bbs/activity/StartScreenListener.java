package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Opens a screen of the older app, named by its class so that a screen of another part can be
 * named here; ThreadList's side-menu entries are such listeners.
 */
class StartScreenListener implements View.OnClickListener {

    private final Activity activity;
    private final String className;
    private final int requestCode;

    StartScreenListener(Activity activity, String className, int requestCode) {
        this.activity = activity;
        this.className = className;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent().setClassName(activity, "com.duowan.bbs.activity." + className);
        if (requestCode < 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
