package com.duowan.bbs.login;

public class UserAccount {

    @com.a.a.a.c(a = "userId")
    private int userId;
    @com.a.a.a.c(a = "userName")
    private String userName;
    @com.a.a.a.c(a = "userCookie")
    private String userCookie;
    @com.a.a.a.c(a = "yyuid")
    private long yyuid;
    @com.a.a.a.c(a = "udbCookie")
    private String udbCookie;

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
        // The no-arg constructor and missing stored values give userId 0, so only a positive id
        // counts as logged in.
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

    public String getUdbCookie() {
        return udbCookie == null ? "" : udbCookie;
    }

    public String getCombinedCookie() {
        // A null udbCookie adds nothing. syncCookies splits this value per domain.
        return (userCookie + (udbCookie == null ? "" : udbCookie));
    }
}
