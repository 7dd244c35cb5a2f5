package com.duowan.bbs.comm;

import java.util.ArrayList;

/** The users who follow a user ("follower") or whom a user follows ("following"). */
public class GetUserSubscribeListVar extends Rsp.Variables {

    public ArrayList<SubscribeUser> list;

    public static class SubscribeUser {
        public int uid;
        public String username;
    }
}
