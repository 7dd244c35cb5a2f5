package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetUserSubscribeListVar;
import com.duowan.bbs.comm.Rsp;

/** The answer to ForumApi.loadSubscribeList: a user's fans or the users a user follows. */
public class SubscribeListEvent {

    public static class Request {
        public final int pageIndex;

        public Request(int pageIndex) {
            this.pageIndex = pageIndex;
        }
    }

    public final Request req;
    /** null when the forum could not be reached */
    public final Rsp<GetUserSubscribeListVar> rsp;

    public SubscribeListEvent(Request req, Rsp<GetUserSubscribeListVar> rsp) {
        this.req = req;
        this.rsp = rsp;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess();
    }
}
