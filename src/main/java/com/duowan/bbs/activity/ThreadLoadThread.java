package com.duowan.bbs.activity;

import android.os.Handler;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.ViewThreadVar;
import com.google.gson.reflect.TypeToken;

/**
 * Loads a page of ThreadView's thread ("viewthread") on its own thread: in the order of sortMode,
 * of the thread's author alone while authorOnlyChecked, the page holding pid with findPost.
 */
class ThreadLoadThread extends Thread {

    private final ThreadView view;
    private final int page;
    private final int tid;
    private final int pid;
    private final boolean findPost;
    private final Handler handler;

    ThreadLoadThread(ThreadView view, int page, int tid, int pid, boolean findPost, Handler handler) {
        this.view = view;
        this.page = page;
        this.tid = tid;
        this.pid = pid;
        this.findPost = findPost;
        this.handler = handler;
    }

    @Override
    public void run() {
        view.isLoading = true;
        Rsp<ViewThreadVar> rsp = view.appContext.getApi("viewthread", new TypeToken<Rsp<ViewThreadVar>>() {}.getType(),
                "tid", String.valueOf(tid), "page", String.valueOf(page), "pid", findPost ? String.valueOf(pid) : "0",
                "ordertype", view.sortMode == 2 ? "1" : "0",
                "authorid", view.authorOnlyChecked ? String.valueOf(view.threadAuthorId) : "0");
        handler.obtainMessage(rsp != null && rsp.isSuccess() ? 1 : 0, page, 0, rsp).sendToTarget();
    }
}
