package com.duowan.bbs.activity;

import android.os.Handler;

import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.comm.Rsp;
import com.google.gson.reflect.TypeToken;

/** Loads a page of the signed-in user's friends ("friend") on its own thread; the handler gets them (arg1: the load type). */
class FriendListThread extends Thread {

    private final SelectMyFriends a;
    private final int type;
    private final int page;
    private final Handler handler;

    FriendListThread(SelectMyFriends a, int type, int page, Handler handler) {
        this.a = a;
        this.type = type;
        this.page = page;
        this.handler = handler;
    }

    @Override
    public void run() {
        Rsp<GetFriendVar> rsp = a.appContext.getApi("friend", new TypeToken<Rsp<GetFriendVar>>() {}.getType(),
                "uid", String.valueOf(a.appContext.getLoginUid()), "page", String.valueOf(page));
        handler.obtainMessage(rsp != null && rsp.isSuccess() ? 1 : 0, type, 0, rsp == null ? null : rsp.Variables).sendToTarget();
    }
}
