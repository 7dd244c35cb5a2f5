package com.duowan.bbs.comm;

import java.util.ArrayList;

/** A reply to a thread, sent by ForumApi.sendReply. */
public class SendReplyReq {

    public final String message;
    public final int fid;
    public final int tid;
    /** the ids of the pictures uploaded for the reply; null for none */
    public final ArrayList<String> attachIds;

    public SendReplyReq(String message, int fid, int tid, ArrayList<String> attachIds) {
        this.message = message;
        this.fid = fid;
        this.tid = tid;
        this.attachIds = attachIds;
    }
}
