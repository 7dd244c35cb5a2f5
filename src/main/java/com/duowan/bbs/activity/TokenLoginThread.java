package com.duowan.bbs.activity;

import android.os.Handler;
import android.os.Looper;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.comm.Rsp;
import com.google.gson.reflect.TypeToken;

/** Signs in with a web token on its own thread; the answer goes to the callback on the main thread. */
class TokenLoginThread extends Thread {

    private final AppContext app;
    private final String tryToken;
    private final TokenLoginCallback callback;

    TokenLoginThread(AppContext app, String tryToken, TokenLoginCallback callback) {
        this.app = app;
        this.tryToken = tryToken;
        this.callback = callback;
    }

    @Override
    public void run() {
        final Rsp<Rsp.Variables> rsp = app.getApi("tokenlogin", new TypeToken<Rsp<Rsp.Variables>>() {}.getType(),
                "token", tryToken);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(rsp);
            }
        });
    }
}
