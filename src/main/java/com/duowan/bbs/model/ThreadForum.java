package com.duowan.bbs.model;

/** A forum in a user's followed list ("forumattention"). */
public class ThreadForum {

    private int fid;
    private String forum_name;

    public int getFid() {
        return fid;
    }

    public String getName() {
        return forum_name;
    }
}
