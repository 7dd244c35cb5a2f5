package com.duowan.bbs.model;

/** A comment the older comment screen sends on a post. */
public class Comment {

    public final String message;

    public Comment(String message) {
        this.message = message;
    }
}
