package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetUserThreadsVar;
import com.duowan.bbs.comm.Rsp;

/** The answer to ForumApi.getUserThreads: a page of the threads a user started. */
public class UserThreadsEvent {

    public static class Request {
        /** 0 for the signed-in user */
        public final int uid;
        public final int pageIndex;

        public Request(int uid, int pageIndex) {
            this.uid = uid;
            this.pageIndex = pageIndex;
        }
    }

    public final Request request;
    /** null when the forum could not be reached */
    public final Rsp<GetUserThreadsVar> response;

    public UserThreadsEvent(Request request, Rsp<GetUserThreadsVar> response) {
        this.request = request;
        this.response = response;
    }

    public boolean isSuccess() {
        return response != null && response.isSuccess();
    }
}
