package com.duowan.bbs.comm;

import java.util.ArrayList;

/** A batch of forums recommended to a user who follows none. */
public class GetRecommendForumListVar extends Rsp.Variables {

    public ArrayList<RecommendForum> list;

    public static class RecommendForum {
        public int fid;
        public String forum_name;
        public String icon;
    }
}
