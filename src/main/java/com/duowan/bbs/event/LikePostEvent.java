package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;

/** The answer to ForumApi.likePost: the signed-in user likes a thread (pid 0) or a post. */
public class LikePostEvent {

    public static class Request {
        public final int tid;
        /** 0 for the thread itself */
        public final int pid;

        public Request(int tid, int pid) {
            this.tid = tid;
            this.pid = pid;
        }
    }

    public final Request request;
    /** null when the forum could not be reached */
    public final Rsp<Rsp.Variables> response;

    public LikePostEvent(Request request, Rsp<Rsp.Variables> response) {
        this.request = request;
        this.response = response;
    }

    public boolean isSuccess() {
        return response != null && response.isSuccess();
    }

    /**
     * Whether a failure is to be kept from the user. Every like is one the user asked for, so
     * every failure is told.
     */
    public boolean isSilent() {
        return false;
    }
}
