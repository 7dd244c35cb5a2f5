package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetUserProfileVar;
import com.duowan.bbs.comm.Rsp;

/** The answer to ForumApi.getUserProfile: a user's profile page. */
public class UserProfileEvent {

    public static class Request {
        /** 0 for the signed-in user */
        public final int uid;

        public Request(int uid) {
            this.uid = uid;
        }
    }

    public final Request req;
    /** null when the forum could not be reached */
    public final Rsp<GetUserProfileVar> rsp;

    public UserProfileEvent(Request req, Rsp<GetUserProfileVar> rsp) {
        this.req = req;
        this.rsp = rsp;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess();
    }
}
