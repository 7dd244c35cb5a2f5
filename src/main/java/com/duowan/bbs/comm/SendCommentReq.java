package com.duowan.bbs.comm;

/** A comment (点评) on a post, sent by ForumApi.sendComment. */
public class SendCommentReq {

    public final String message;
    public final int tid;
    public final int pid;
    /** the comment answered, 0 for a comment on the post itself */
    public final int cid;

    public SendCommentReq(String message, int tid, int pid, int cid) {
        this.message = message;
        this.tid = tid;
        this.pid = pid;
        this.cid = cid;
    }
}
