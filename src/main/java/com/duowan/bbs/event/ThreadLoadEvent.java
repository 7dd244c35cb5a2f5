package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetPostReq;
import com.duowan.bbs.comm.GetPostVar;
import com.duowan.bbs.comm.Rsp;

/** The answer to loading one post to edit it (ForumApi.sendRequest(GetPostReq)). */
public class ThreadLoadEvent {

    public final GetPostReq request;
    /** null when the forum could not be reached */
    public final Rsp<GetPostVar> rsp;

    public ThreadLoadEvent(GetPostReq request, Rsp<GetPostVar> rsp) {
        this.request = request;
        this.rsp = rsp;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess();
    }
}
