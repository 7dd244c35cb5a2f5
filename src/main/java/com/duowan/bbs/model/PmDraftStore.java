package com.duowan.bbs.model;

/** A private message as a push delivers it to the open message screens. */
public class PmDraftStore {

    private int fromUid;
    private int authorId;
    private String fromUsername;
    private String author;
    private String message;
    private String time;
    private int toUid;
    private boolean isNew;

    public void setFromUid(int fromUid) {
        this.fromUid = fromUid;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public void setFromUsername(String fromUsername) {
        this.fromUsername = fromUsername;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setToUid(int toUid) {
        this.toUid = toUid;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }
}
