/*
 * Carries the account CurrentUserHolder has just made current.
 */
package com.duowan.bbs.login;

public class UserChangedEvent {
    public final UserAccount account;

    public UserChangedEvent(UserAccount account) {
        this.account = account;
    }
}
