package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.SendCommentReq;

/** The answer to ForumApi.sendComment: a comment (点评) on a post. */
public class CommentPostEvent {

    public final SendCommentReq request;
    /** null when the forum could not be reached */
    public final Rsp<Rsp.Variables> response;
    /** why there is no answer; null when the forum answered */
    public final String error;

    public CommentPostEvent(SendCommentReq request, Rsp<Rsp.Variables> response) {
        this.request = request;
        this.response = response;
        this.error = response == null ? "the forum could not be reached" : null;
    }

    public boolean isSuccess() {
        return response != null && response.isSuccess();
    }
}
