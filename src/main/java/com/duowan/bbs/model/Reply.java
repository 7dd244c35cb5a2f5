/*
 * Copies a forum post's fields into a fixed, serializable row, with its time and floor label
 * already formatted for display.
 */
package com.duowan.bbs.model;

import com.duowan.bbs.comm.ViewThreadVar;

/** A post of a thread as the older comment screen shows it above its comments. */
public class Reply implements java.io.Serializable {

    private final int pid;
    private final int tid;
    private final int authorId;
    private final String author;
    private final String time;
    private final String floor;
    private final boolean threadStarter;

    public Reply(ViewThreadVar.ForumPost post, boolean threadStarter) {
        pid = post.pid;
        tid = post.tid;
        authorId = post.authorid;
        author = post.author;
        // dbdateline counts seconds, so it is multiplied by 1000 to give the milliseconds that
        // DateFormat.format takes; the text uses the device's time zone.
        time = android.text.format.DateFormat.format("yyyy-MM-dd HH:mm", post.dbdateline * 1000).toString();
        // Any non-zero first marks the thread's opening post, which shows 楼主 in place of a number;
        // every other post shows its number as given.
        floor = post.first != 0 ? "楼主" : post.number;
        this.threadStarter = threadStarter;
    }

    public int getPid() {
        return pid;
    }

    public int getTid() {
        return tid;
    }

    public int getAuthorId() {
        return authorId;
    }

    public String getAuthor() {
        return author;
    }

    public String getTime() {
        return time;
    }

    public CharSequence getFloor() {
        return floor;
    }

    public boolean isThreadStarter() {
        return threadStarter;
    }

    /** The forum answers no levels: every author shows level 1. */
    public String getLevel() {
        return "1";
    }
}
