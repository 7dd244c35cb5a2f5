package com.duowan.bbs.comm;

import java.util.ArrayList;

/** A page of the threads that the signed-in user saved. */
public class GetUserCollectionsVar extends Rsp.Variables {

    public ArrayList<CollectionItem> list;
    /** the threads a full page holds */
    public int perpage;

    public static class CollectionItem {
        public int tid;
        /** the thread's title */
        public String title;
        public String forumname;
        /** the thread's author */
        public String author;
    }
}
