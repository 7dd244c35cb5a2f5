/*
 * Holds a user's profile as the profile module sends it, and turns its raw codes into display
 * values. Numeric flags become booleans where only 1 means yes, the gender code becomes a label,
 * and an empty nickname falls back to the user name.
 */
package com.duowan.bbs.model;

import com.duowan.bbs.comm.Rsp;

/** A forum user's profile as the "profile" module answers it (under "space"). */
public class UserInfo {

    /** The module's answer. */
    public static class Var extends Rsp.Variables {
        public UserInfo space;
    }

    private int uid;
    private String username;
    private String nickname;
    private String grouptitle;
    private int extcredits1;
    private int gender;
    private int age;
    private String sightml;
    private int threads;
    private int posts;
    private int friends;
    private int follower;
    private int favour_thread_num;
    private int attention_forums_num;
    private int is_subscribe;
    private int is_friend;
    private int is_blocked;
    private int is_shielded;

    public int getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    /** The nickname, or the user name when there is none. */
    public String getNickname() {
        // Null and empty both count as no nickname.
        return nickname == null || nickname.isEmpty() ? username : nickname;
    }

    public String getGroupTitle() {
        return grouptitle;
    }

    public int getCredits() {
        return extcredits1;
    }

    public String getSex() {
        // 1 gives 男 and 2 gives 女; every other code, 0 included, gives 保密.
        return gender == 1 ? "男" : gender == 2 ? "女" : "保密";
    }

    public int getAge() {
        return age;
    }

    public String getSign() {
        return sightml;
    }

    public int getThreads() {
        return threads;
    }

    public int getPosts() {
        return posts;
    }

    public int getFriends() {
        return friends;
    }

    public int getFollower() {
        return follower;
    }

    public int getFavourThreads() {
        return favour_thread_num;
    }

    public int getFollowedForums() {
        return attention_forums_num;
    }

    /**
     * Only exactly 1 counts as true, so 0, 2 or any other value reads false; the three flags below
     * keep the same rule.
     */
    public boolean isSubscribed() {
        return is_subscribe == 1;
    }

    public boolean isFriend() {
        return is_friend == 1;
    }

    public boolean isBlocked() {
        return is_blocked == 1;
    }

    public boolean isShielded() {
        return is_shielded == 1;
    }
}
