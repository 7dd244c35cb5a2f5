package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetAttentionListVar;
import com.duowan.bbs.comm.Rsp;

/** The answer to ForumApi.getAttentionList: the forums that a user follows. */
public class ForumListEvent {

    public static class Request {
        /** 0 for the signed-in user */
        public final int uid;

        public Request(int uid) {
            this.uid = uid;
        }
    }

    public final Request request;
    /** null when the forum could not be reached */
    public final Rsp<GetAttentionListVar> response;

    public ForumListEvent(Request request, Rsp<GetAttentionListVar> response) {
        this.request = request;
        this.response = response;
    }

    public boolean isSuccess() {
        return response != null && response.isSuccess();
    }
}
