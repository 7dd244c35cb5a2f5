package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;

/** The answer to ForumApi.unfollowForums: the signed-in user no longer follows the forums. */
public class ForumSubscribeEvent {

    public static class Request {
        public final int[] fids;

        public Request(int[] fids) {
            this.fids = fids;
        }
    }

    public final Request req;
    /** null when the forum could not be reached */
    public final Rsp<Rsp.Variables> rsp;

    public ForumSubscribeEvent(Request req, Rsp<Rsp.Variables> rsp) {
        this.req = req;
        this.rsp = rsp;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess();
    }
}
