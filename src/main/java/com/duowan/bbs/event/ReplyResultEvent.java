package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.SendReplyReq;

/** The answer to ForumApi.sendReply: a reply to a thread. */
public class ReplyResultEvent {

    public final SendReplyReq req;
    /** null when the forum could not be reached */
    public final Rsp<Rsp.Variables> rsp;
    /** why there is no answer; null when the forum answered */
    public final String error;

    public ReplyResultEvent(SendReplyReq req, Rsp<Rsp.Variables> rsp) {
        this.req = req;
        this.rsp = rsp;
        this.error = rsp == null ? "the forum could not be reached" : null;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess();
    }
}
