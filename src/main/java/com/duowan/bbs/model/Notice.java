package com.duowan.bbs.model;

/** A notice to the signed-in user ("noticelist"): a friend request, a mention, ... */
public class Notice {

    private int id;
    private String type;
    private int authorid;
    private String author;
    private String note;
    private int tid;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getAuthorId() {
        return authorid;
    }

    public String getAuthor() {
        return author;
    }

    public String getNote() {
        return note;
    }

    public int getTid() {
        return tid;
    }
}
