package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetUserSubscribeListVar;
import com.duowan.bbs.comm.Rsp;

/** The answer to ForumApi.loadBlacklist: a page of the users the signed-in user blocked. */
public class BlacklistEvent {

    public final SubscribeListEvent.Request req;
    /** null when the forum could not be reached */
    public final Rsp<GetUserSubscribeListVar> rsp;

    public BlacklistEvent(SubscribeListEvent.Request req, Rsp<GetUserSubscribeListVar> rsp) {
        this.req = req;
        this.rsp = rsp;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess();
    }
}
