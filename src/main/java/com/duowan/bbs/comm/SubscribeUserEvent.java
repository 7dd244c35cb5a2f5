package com.duowan.bbs.comm;

/** The answer to following ("on") or unfollowing ("del") a user, from ForumApi.subscribeUser. */
public class SubscribeUserEvent {

    public static class Request {
        public final int uid;
        /** "on" to follow, "del" to unfollow */
        public final String isSubscribe;

        public Request(int uid, String isSubscribe) {
            this.uid = uid;
            this.isSubscribe = isSubscribe;
        }
    }

    public final Request req;
    /** null when the forum could not be reached */
    public final Rsp<Rsp.Variables> rsp;

    public SubscribeUserEvent(Request req, Rsp<Rsp.Variables> rsp) {
        this.req = req;
        this.rsp = rsp;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess();
    }
}
