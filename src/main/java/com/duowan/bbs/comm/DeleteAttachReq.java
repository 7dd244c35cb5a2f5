package com.duowan.bbs.comm;

/** Deletes attachments (by aid) of a post that is being edited. */
public class DeleteAttachReq {

    public final int tid;
    public final int pid;
    public final String[] aids;

    public DeleteAttachReq(int tid, int pid, String[] aids) {
        this.tid = tid;
        this.pid = pid;
        this.aids = aids;
    }
}
