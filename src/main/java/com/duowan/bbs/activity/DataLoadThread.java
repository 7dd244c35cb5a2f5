package com.duowan.bbs.activity;

import android.os.Handler;
import android.os.Looper;

import com.duowan.bbs.comm.ForumIndexVar;
import com.duowan.bbs.comm.Rsp;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Loads Index's grid on its own thread: the forums of the forum index (null when the load failed)
 * go to the runnable, which then runs on the main thread.
 */
class DataLoadThread extends Thread {

    private final Index index;
    private final LoadProgressRunnable handler;

    DataLoadThread(Index index, LoadProgressRunnable handler) {
        this.index = index;
        this.handler = handler;
    }

    @Override
    public void run() {
        Rsp<ForumIndexVar> rsp = index.appContext.getApi("forumindex", new TypeToken<Rsp<ForumIndexVar>>() {}.getType());
        ArrayList<ForumIndexVar.Forum> forums = null;
        if (rsp != null && rsp.isSuccess() && rsp.Variables.forums != null) {
            forums = new ArrayList<>();
            for (ForumIndexVar.Forum forum : rsp.Variables.forums) {
                if ("forum".equals(forum.type)) {
                    forums.add(forum);
                }
            }
        }
        handler.setResult(forums);
        new Handler(Looper.getMainLooper()).post(handler);
    }
}
