package com.duowan.bbs.bean;

import com.google.gson.annotations.SerializedName;

/** A row of a forum's thread list, as the forum answers it. */
public class ThreadItem implements java.io.Serializable {

    @SerializedName("tid")
    private int id;
    private String subject;
    private String author;
    private int replies;

    public int getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getAuthor() {
        return author;
    }

    public int getReplies() {
        return replies;
    }
}
