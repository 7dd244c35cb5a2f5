package com.duowan.bbs.activity;

import com.duowan.bbs.comm.ForumDisplayVar;
import com.duowan.bbs.comm.GetAttentionListVar;
import com.duowan.bbs.comm.Rsp;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Loads MainBbs's list on its own thread: each forum the signed-in user follows, then its newest
 * threads (at most three), into the handler's list; the handler then gets message 1, or 0 when
 * the followed forums could not be read.
 */
class ThreadListLoader extends Thread {

    private final MainBbs bbs;
    private final boolean needReloadBookmark;
    private final ThreadListHandler handler;

    ThreadListLoader(MainBbs bbs, boolean needReloadBookmark, ThreadListHandler handler) {
        this.bbs = bbs;
        this.needReloadBookmark = needReloadBookmark;
        this.handler = handler;
    }

    @Override
    public void run() {
        Rsp<GetAttentionListVar> rsp = bbs.app.getApi("forumattention",
                new TypeToken<Rsp<GetAttentionListVar>>() {}.getType(), "uid", "0");
        if (rsp == null || !rsp.isSuccess() || rsp.Variables.forumlist == null) {
            handler.sendEmptyMessage(0);
            return;
        }
        List list = handler.threadList.getList();
        for (GetAttentionListVar.AttentionForum forum : rsp.Variables.forumlist) {
            list.add(forum);
            Rsp<ForumDisplayVar> threads = bbs.app.getApi("forumdisplay",
                    new TypeToken<Rsp<ForumDisplayVar>>() {}.getType(), "fid", String.valueOf(forum.fid), "page", "1");
            if (threads != null && threads.isSuccess() && threads.Variables.forum_threadlist != null) {
                list.addAll(threads.Variables.forum_threadlist.subList(0, Math.min(3, threads.Variables.forum_threadlist.size())));
            }
        }
        handler.sendEmptyMessage(1);
    }
}
