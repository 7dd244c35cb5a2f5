package com.duowan.bbs.comm;

import java.util.ArrayList;

/** The signed-in user's system notices, or a page of the @-mentions of the user, newest first. */
public class GetNoticeListVar extends Rsp.Variables {

    public ArrayList<NoticeItem> noticelist;

    /** One notice; a friend request ("friend") can be answered by adding its author as a friend. */
    public static class NoticeItem {
        public int id;
        /** "friend" for a friend request, else the kind of notice */
        public String type;
        /** the user the notice is from */
        public int authorid;
        public String author;
        /** the notice's text */
        public String note;
        /** the time of the notice, in seconds */
        public long dateline;
        /** for a mention ("at"), the thread and post it was made in */
        public int tid;
        public int pid;
    }
}
