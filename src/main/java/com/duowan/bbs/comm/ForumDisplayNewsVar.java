package com.duowan.bbs.comm;

import java.util.ArrayList;

/** A forum's news articles. */
public class ForumDisplayNewsVar extends Rsp.Variables {

    public ArrayList<NewsItem> list;

    public static class NewsItem {
        public String title;
        /** the article's page */
        public String link;
        /** the address of the article's picture */
        public String pic;
        public String dateline;
    }
}
