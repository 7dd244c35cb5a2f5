package com.duowan.bbs.comm;

import java.util.ArrayList;

/** A page of the threads that a user started. */
public class GetUserThreadsVar extends Rsp.Variables {

    public ArrayList<ThreadItem> data;
    /** the threads a full page holds */
    public int perpage;

    public static class ThreadItem {
        public int tid;
        public int authorid;
        public String author;
        /** when the thread was posted, as the forum words it */
        public String dateline;
        /** the author's user group, drawn as the badge "group" + groupid */
        public int groupid;
        /** 1 for an author of the 软妹 category, shown with its badge */
        public int vcat_id;
        /** likes */
        public int recommend_add;
        public int replies;
        /** the pictures in the thread, which may be more than imagelist holds */
        public int imagecount;
        public String subject;
        public String summary;
        public String forumname;
        /** bit 2: the thread has pictures, bit 8: a video */
        public int attachment;
        /** the addresses of the thread's first pictures */
        public ArrayList<String> imagelist;
        /** bit 1 sticky, 2 hot, 4 rewarded, 8 digest */
        public int threadicon;
    }
}
