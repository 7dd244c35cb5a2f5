package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;

/** The answer to changing the signed-in user's profile data; on success the profile is shown anew. */
public class ProfileDataChangedEvent {

    /** null when the forum could not be reached */
    public final Rsp<Rsp.Variables> rsp;

    public ProfileDataChangedEvent(Rsp<Rsp.Variables> rsp) {
        this.rsp = rsp;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess();
    }
}
