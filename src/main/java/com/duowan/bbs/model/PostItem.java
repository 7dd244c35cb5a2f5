package com.duowan.bbs.model;

import com.google.gson.annotations.SerializedName;

/** A thread or a reply in a user's lists (favourites, threads, replies). */
public class PostItem {

    @SerializedName("tid")
    private int threadId;
    @SerializedName("pid")
    private int replyId;
    @SerializedName(value = "subject", alternate = "title")
    private String subject;
    private String forumname;

    public int getThreadId() {
        return threadId;
    }

    public int getReplyId() {
        return replyId;
    }

    public String getSubject() {
        return subject;
    }

    public String getForumName() {
        return forumname;
    }
}
