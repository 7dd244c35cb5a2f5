package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;

/** The answer to ForumApi.favourThread: a thread added to or removed from the favourites. */
public class FavourEvent {

    public static class Request {
        public final int tid;
        /** true to add, false to remove */
        public final boolean favor;

        public Request(int tid, boolean favor) {
            this.tid = tid;
            this.favor = favor;
        }
    }

    public final Request request;
    /** null when the forum could not be reached */
    public final Rsp<Rsp.Variables> response;
    /** why there is no answer; null when the forum answered */
    public final String error;

    public FavourEvent(Request request, Rsp<Rsp.Variables> response) {
        this.request = request;
        this.response = response;
        this.error = response == null ? "the forum could not be reached" : null;
    }

    public boolean isSuccess() {
        return response != null && response.isSuccess();
    }
}
