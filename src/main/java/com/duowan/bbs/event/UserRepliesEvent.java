package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetUserRepliesVar;
import com.duowan.bbs.comm.Rsp;

/** The answer to ForumApi.getUserReplies: a page of a user's replies. */
public class UserRepliesEvent {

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
    public final Rsp<GetUserRepliesVar> response;

    public UserRepliesEvent(Request request, Rsp<GetUserRepliesVar> response) {
        this.request = request;
        this.response = response;
    }

    public boolean isSuccess() {
        return response != null && response.isSuccess();
    }
}
