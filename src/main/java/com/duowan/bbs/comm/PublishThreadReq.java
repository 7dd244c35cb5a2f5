package com.duowan.bbs.comm;

import java.util.ArrayList;

/**
 * Publishes a new thread in forum fid. The message refers to its pictures by attachment id; the
 * ids of the pictures uploaded for it are listed in attachments.
 */
public class PublishThreadReq {

    public final String subject;
    public final String message;
    public final int fid;
    /** 0 for no thread type */
    public final int typeid;
    public final ArrayList<String> attachments;

    public PublishThreadReq(String subject, String message, int fid, int typeid, ArrayList<String> attachments) {
        this.subject = subject;
        this.message = message;
        this.fid = fid;
        this.typeid = typeid;
        this.attachments = attachments;
    }
}
