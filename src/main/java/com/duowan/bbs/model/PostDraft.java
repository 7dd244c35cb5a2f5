package com.duowan.bbs.model;

/** A thread or post an older editor sends: where, its type, subject and text. */
public class PostDraft {

    public int fid;
    public int tid;
    public int pid;
    public int typeid;
    public String subject;
    public String message;
}
