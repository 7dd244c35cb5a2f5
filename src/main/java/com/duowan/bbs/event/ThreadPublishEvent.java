package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;

/** The answer to publishing a new thread (ForumApi.sendRequest(PublishThreadReq, ...)). */
public class ThreadPublishEvent {

    /** the new thread */
    public static class Result extends Rsp.Variables {
        public int tid;
    }

    /** null when the forum could not be reached */
    public final Rsp<Result> rsp;

    public ThreadPublishEvent(Rsp<Result> rsp) {
        this.rsp = rsp;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess();
    }
}
