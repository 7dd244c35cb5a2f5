package com.duowan.bbs.comm;

import java.util.ArrayList;

/** The users whose name holds a keyword. */
public class SearchUserListVar extends Rsp.Variables {

    public ArrayList<SearchUserItem> searchresult;

    public static class SearchUserItem {
        public int uid;
        public String username;
        /** 1 when the signed-in user follows this user */
        public int is_subscribe;
    }
}
