/*
 * Keeps the current account in a static field, and each set also posts a UserChangedEvent on the
 * default EventBus.
 */
package com.duowan.bbs.login;

import de.greenrobot.event.EventBus;

public class CurrentUserHolder {

    private static UserAccount currentUser;

    public static UserAccount getCurrentUser() {
        return currentUser;
    }

    static void setCurrentUser(UserAccount user) {
        currentUser = user;
        EventBus.getDefault().post(new UserChangedEvent(user));
    }

}
