package com.duowan.bbs.model;

/** A friend of a user ("friend"). */
public class Friend {

    private int uid;
    private String username;

    public int getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }
}
