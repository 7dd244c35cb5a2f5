package com.duowan.bbs.comm;

import java.io.Serializable;
import java.util.ArrayList;

/** A page of the signed-in user's friends. */
public class GetFriendVar extends Rsp.Variables {

    public ArrayList<FriendItem> list;

    /** A friend, as the friend picker returns it. */
    public static class FriendItem implements Serializable {
        public String username;
        public int uid;
    }
}
