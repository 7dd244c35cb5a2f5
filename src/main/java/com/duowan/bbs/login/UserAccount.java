/*
 * Value object for one account. Gson serializes it under the listed names for the saved account
 * list. An id above zero marks a logged-in user; zero or less marks a guest.
 */
package com.duowan.bbs.login;

public class UserAccount {

    @com.google.gson.annotations.SerializedName("userId")
    private int userId;
    @com.google.gson.annotations.SerializedName("userName")
    private String userName;
    @com.google.gson.annotations.SerializedName("userCookie")
    private String userCookie;
    @com.google.gson.annotations.SerializedName("yyuid")
    private long yyuid;
    @com.google.gson.annotations.SerializedName("udbCookie")
    private String udbCookie;

    /**
     * Leaves the id at 0, so the result is a guest.
     */
    public UserAccount() {
    }

    public UserAccount(int userId, String userName, String userCookie, long yyuid, String udbCookie) {
        this.userId = userId;
        this.userName = userName;
        this.userCookie = userCookie;
        this.yyuid = yyuid;
        this.udbCookie = udbCookie;
    }

    public boolean isLoggedIn() {
        return userId > 0;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserCookie() {
        return userCookie;
    }

    public long getYyuid() {
        return yyuid;
    }

    /**
     * Unlike the other getters it never returns null; a missing UDB cookie reads as an empty
     * string.
     */
    public String getUdbCookie() {
        return udbCookie == null ? "" : udbCookie;
    }

    public String getCombinedCookie() {
        // A null cookie adds nothing. syncCookies splits this value per domain.
        return ((userCookie == null ? "" : userCookie) + (udbCookie == null ? "" : udbCookie));
    }
}
