/*
 * Holds the data of one forum page of threads: the forum itself, its sub forums grouped by
 * category, its thread types, the signed-in user's prestige there, a page of threads and the hot
 * threads shown at the top. It extends Rsp.Variables, so the fields every module answers with,
 * such as member_uid and notice, come with it.
 */
package com.duowan.bbs.comm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/** A page of a forum's threads, with the forum, its sub forums, thread types and the user's prestige. */
public class ForumDisplayVar extends Rsp.Variables {

    public Forum forum;
    /**
     * Each category's sub forums reuse the Forum type below.
     */
    public ArrayList<SubListItem> sublist;
    public ThreadTypes threadtypes;
    public Prestige prestige;
    public ArrayList<ForumThread> forum_threadlist;
    public ForumTopHotThread forumtophotthread;

    public static class Forum {
        public int fid;
        public int fup;
        public String name;
        public String gamename;
        public boolean subforumonly;
        public int mainboard;
        /** 1 when the forum has news */
        public int news;
        /** 1 when the forum has videos */
        public int videos;
        public String appbanner;
        public String forumicon;
        public String description;
        public int attentioncount;
        public String posts;
    }

    public static class SubListItem {
        public String category;
        public ArrayList<Forum> data;
    }

    /**
     * GetPostVar reuses this type, and types is a LinkedHashMap so the types keep the order they
     * arrive in.
     */
    public static class ThreadTypes {
        /** type id -> name */
        public LinkedHashMap<String, String> types;
        public boolean required;
    }

    public static class Prestige {
        public boolean open_pname;
        public boolean attention_status;
        public boolean open_sign;
        public boolean sign_status;
        public int pvalue;
        public int plevel;
        public String pname;
        /** level -> the prestige that ends it */
        public HashMap<Integer, Integer> plevel_setting;
    }

    /**
     * SearchThreadListVar also lists its results with this type.
     */
    public static class ForumThread {
        public int tid;
        public String subject;
        public String author;
        public int authorid;
        public String dateline;
        public int replies;
        public int views;
    }

    public static class ForumTopHotThread {
        public ArrayList<ForumTopHotThreadItem> data;
    }

    /**
     * This is the only nested type here that implements Serializable.
     */
    public static class ForumTopHotThreadItem implements java.io.Serializable {
        public int tid;
        public String subject;
    }
}
