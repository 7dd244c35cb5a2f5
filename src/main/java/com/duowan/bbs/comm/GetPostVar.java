package com.duowan.bbs.comm;

import java.util.ArrayList;

/** One post of a thread, as the editor loads it. */
public class GetPostVar extends Rsp.Variables {

    /** 1 when the post is the thread's first post (then it has the thread's subject) */
    public int first;
    public String subject;
    /** the raw message, which refers to its pictures by attachment id */
    public String message;
    public int typeid;
    /** the post's pictures */
    public ArrayList<ViewThreadVar.ForumAttachment> imagelist;
    /** the forum's thread types, or null when it has none */
    public ForumDisplayVar.ThreadTypes threadtypes;
}
