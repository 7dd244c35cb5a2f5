package com.duowan.bbs.comm;

import java.util.ArrayList;

/** The forum index: each group followed by the forums under it. */
public class ForumIndexVar extends Rsp.Variables {

    public ArrayList<Forum> forums;

    public static class Forum {
        /** "group" for a group, "forum" for a forum */
        public String type;
        public int fid;
        /** the group of a forum */
        public int fup;
        public String name;
        public String icon;
    }
}
