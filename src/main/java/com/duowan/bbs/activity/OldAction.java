package com.duowan.bbs.activity;

import android.app.Activity;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.bean.Result;
import com.duowan.bbs.comm.Rsp;
import com.google.gson.reflect.TypeToken;

/** Sends an action of the older screens to the forum on its own thread; its outcome comes back on the main thread. */
class OldAction extends Thread {

    interface Done {
        void done(Result result);
    }

    private final Activity activity;
    private final String module;
    private final Done done;
    private final String[] params;

    OldAction(Activity activity, String module, Done done, String... params) {
        this.activity = activity;
        this.module = module;
        this.done = done;
        this.params = params;
    }

    @Override
    public void run() {
        Rsp<Rsp.Variables> rsp = AppContext.getInstance().postApi(module, new TypeToken<Rsp<Rsp.Variables>>() {}.getType(), params);
        final Result result = Result.of(rsp);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                done.done(result);
            }
        });
    }
}
