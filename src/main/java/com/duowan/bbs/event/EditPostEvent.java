package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;

/** The answer to saving an edited post (ForumApi.sendRequest(EditPostReq, ...)). */
public class EditPostEvent {

    /** null when the forum could not be reached */
    public final Rsp<Rsp.Variables> rsp;

    public EditPostEvent(Rsp<Rsp.Variables> rsp) {
        this.rsp = rsp;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess();
    }
}
