package com.duowan.bbs.comm;

import java.util.ArrayList;
import java.util.HashMap;

/** The forums that a user follows, with the user's prestige in each. */
public class GetAttentionListVar extends Rsp.Variables {

    public ArrayList<AttentionForum> forumlist;
    /** level -> the prestige that ends it */
    public HashMap<Integer, Integer> plevel_setting;

    public static class AttentionForum {
        public int fid;
        public String forum_name;
        public String icon;
        public int pvalue;
        public int plevel;
        public String pname;
        /** 1 when the user has signed in to the forum today */
        public int sign_status;
    }
}
