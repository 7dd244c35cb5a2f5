package com.duowan.bbs.comm;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A user's profile page: who the user is, credits, counts, followed forums and latest threads. */
public class GetUserProfileVar extends Rsp.Variables {

    public UserProfile space;

    public static class UserProfile {
        public int uid;
        public String username;
        /** the user's signature, which the "profile" module sends as sightml */
        @SerializedName("sightml")
        public String signature;
        public int groupid;
        /** 1 for a user of the 软妹 category, shown with its badge */
        public int vcat_id;
        public int age;
        /** 0 unknown, 1 male, 2 female */
        public int gender;
        /** 1 when the signed-in user follows this user */
        public int is_subscribe;
        /** 积分 */
        public int extcredits8;
        /** 金钱 */
        public int extcredits1;
        /** 荣誉 */
        public int extcredits2;
        /** 多玩草 */
        public int extcredits4;
        /** fans */
        public int follower;
        /** users followed */
        public int following;
        public int favour_thread_num;
        public int attention_forums_num;
        /** the number of threads the user started */
        public int threads;
        /** the names of the forums the user follows */
        public List<String> attention_forums;
        /** the user's latest threads */
        public List<UserThreadItem> threads_list;
    }

    public static class UserThreadItem {
        public String subject;
        public String summary;
    }
}
