package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetFriendVar;
import com.duowan.bbs.comm.Rsp;

/** The answer to ForumApi.getFriends: one page of a user's friends. */
public class GetFriendEvent {

    public static class Request {
        /** 0 for the signed-in user */
        public final int uid;
        public final int pageIndex;

        public Request(int uid, int pageIndex) {
            this.uid = uid;
            this.pageIndex = pageIndex;
        }
    }

    public final Request req;
    /** null when the forum could not be reached */
    public final Rsp<GetFriendVar> rsp;

    public GetFriendEvent(Request req, Rsp<GetFriendVar> rsp) {
        this.req = req;
        this.rsp = rsp;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess();
    }
}
