package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;

/** The answer to ForumApi.addFriend: whether the user was added as a friend. */
public class AddFriendEvent {

    /** null when the forum could not be reached */
    public final Rsp<Rsp.Variables> response;

    public AddFriendEvent(Rsp<Rsp.Variables> response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response != null && response.isSuccess();
    }
}
