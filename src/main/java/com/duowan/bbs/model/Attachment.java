package com.duowan.bbs.model;

/** A picture an older editor sends: its file and, once uploaded, its attachment id. */
public class Attachment {

    public String path;
    public String aid;

    public Attachment(String path) {
        this.path = path;
    }
}
