package com.duowan.bbs.comm;

import java.util.ArrayList;

/** A forum's videos. */
public class ForumDisplayVideosVar extends Rsp.Variables {

    public ArrayList<VideosItem> list;

    public static class VideosItem {
        public String title;
        /** the page that plays the video */
        public String url;
        /** the address of the video's still */
        public String cover;
    }
}
