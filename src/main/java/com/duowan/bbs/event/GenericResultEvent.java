package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;

/** The answer to an action whose outcome is only its message, such as deleting attachments. */
public class GenericResultEvent {

    /** null when the forum could not be reached */
    public final Rsp<Rsp.Variables> rsp;

    public GenericResultEvent(Rsp<Rsp.Variables> rsp) {
        this.rsp = rsp;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess();
    }
}
