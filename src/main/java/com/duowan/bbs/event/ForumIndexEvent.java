package com.duowan.bbs.event;

import com.duowan.bbs.comm.ForumIndexVar;
import com.duowan.bbs.comm.Rsp;

/** The answer to ForumApi.loadForumIndex. */
public class ForumIndexEvent {

    /** null when the forum could not be reached */
    public final Rsp<ForumIndexVar> response;

    public ForumIndexEvent(Rsp<ForumIndexVar> response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response != null && response.isSuccess();
    }
}
