package com.duowan.bbs.comm;

import java.util.ArrayList;

/** A page of a user's replies, gathered by the thread replied to. */
public class GetUserRepliesVar extends Rsp.Variables {

    public ArrayList<UserReplyItem> data;
    /** the threads a full page holds */
    public int perpage;

    /** One thread and the user's replies in it. */
    public static class UserReplyItem {
        public int tid;
        /** the user who replied */
        public int authorid;
        public String author;
        /** the thread's title */
        public String subject;
        public String forumname;
        /** the user's replies in the thread, at least one */
        public ArrayList<ReplyItem> messagelist;
    }

    public static class ReplyItem {
        public String message;
        /** when the reply was posted, as the forum words it */
        public String time;
    }
}
