package com.duowan.bbs.model;

import com.google.gson.annotations.SerializedName;

/**
 * A private message as a push delivers it to the open message screens, or as the forum lists it
 * (a conversation's last message in "chatlist", a message of a conversation in "chat"): the
 * talker is the other user of the conversation, the author the one who wrote it.
 */
public class PmDraftStore {

    @SerializedName("msgid")
    private int id;
    @SerializedName("talker_bbsuid")
    private int fromUid;
    @SerializedName("spk_bbsuid")
    private int authorId;
    @SerializedName("talker_bbsusername")
    private String fromUsername;
    private String author;
    @SerializedName("content")
    private String message;
    @SerializedName("send_time")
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

    public int getId() {
        return id;
    }

    public int getTalkerId() {
        return fromUid;
    }

    public String getTalkerName() {
        return fromUsername;
    }

    public int getAuthorId() {
        return authorId;
    }

    public String getMessage() {
        return message;
    }
}
