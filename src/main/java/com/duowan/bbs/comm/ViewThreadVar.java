package com.duowan.bbs.comm;

import java.util.ArrayList;

/**
 * A page of a thread: the thread, its posts on the page, and where the page sits among the
 * thread's pages.
 */
public class ViewThreadVar extends Rsp.Variables {

    /** the forum the thread is in */
    public int fid;
    /** the number of pages the thread has (with the author filter, when one is on) */
    public int totalpage;
    /** the page holding the post asked for by pid, when one was */
    public int jump_quote_reply_current_page;
    public ForumThread thread;
    public ArrayList<ForumPost> postlist;

    public static class ForumThread {
        public int tid;
        /** the forum the thread is in */
        public int forum_fid;
        public int authorid;
        public String author;
        public String subject;
        public int views;
        public int replies;
        /** flags: 1 on top, 2 hot, 4 rewarded, 8 digest */
        public int threadicon;
        /** 1 when the signed-in user has liked the thread */
        public int is_recommend;
        /** the number of likes */
        public int recommend_add;
        /** not 0 when the signed-in user has the thread among the favourites */
        public int favour_status;
    }

    public static class ForumPost {
        public int pid;
        public int tid;
        /** not 0 for the thread's opening post */
        public int first;
        public int authorid;
        public String author;
        public int groupid;
        /** 1 for a user of the 软妹 category, shown with its badge */
        public int vcat_id;
        /** when the post was written, in seconds */
        public long dbdateline;
        /** the floor of the post, as shown ("2楼") */
        public String number;
        /** the post's BBCode */
        public String message;
        /** the images attached to the post but not placed in its message */
        public ArrayList<Integer> imagelist;
        public ArrayList<ForumAttachment> attachments;
        /** 1 when the signed-in user has liked the post */
        public int is_recommend;
        /** the number of likes */
        public int support;
        public ForumComments comments;
    }

    public static class ForumAttachment {
        public String aid;
        /** the attachment's address is url + attachment, under the forum's address when relative */
        public String url;
        public String attachment;
        public int width;
        public int height;
    }

    /** The comments (点评) on a post: the first few of them and how many there are. */
    public static class ForumComments {
        public int count;
        public ArrayList<ForumComment> list;
    }

    public static class ForumComment {
        public int id;
        public String comment;
        public int authorid;
        public String author;
        /** the user the comment answers, 0 for none */
        public int replied_uid;
        public String replied_username;
    }
}
