package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;

/** The answer to updating the signed-in user's signature and avatar. */
public class UserInfoEvent {

    public static class Request {
        public final String signature;
        /** the new avatar's local path, or null */
        public final String avatar;

        public Request(String signature, String avatar) {
            this.signature = signature;
            this.avatar = avatar;
        }
    }

    public final Request req;
    /** null when the forum could not be reached */
    public final Rsp<Rsp.Variables> rsp;

    public UserInfoEvent(Request req, Rsp<Rsp.Variables> rsp) {
        this.req = req;
        this.rsp = rsp;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess();
    }
}
