package com.duowan.bbs.comm;

import java.util.ArrayList;

/** Saves an edited post: its subject, message, thread type and the attachment ids it keeps. */
public class EditPostReq {

    public final int tid;
    public final int pid;
    public final String subject;
    public final String message;
    /** 0 for no thread type */
    public final int typeid;
    public final ArrayList<String> attachments;

    public EditPostReq(int tid, int pid, String subject, String message, int typeid, ArrayList<String> attachments) {
        this.tid = tid;
        this.pid = pid;
        this.subject = subject;
        this.message = message;
        this.typeid = typeid;
        this.attachments = attachments;
    }
}
