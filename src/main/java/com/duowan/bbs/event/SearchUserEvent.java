package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.SearchReq;
import com.duowan.bbs.comm.SearchUserListVar;

/** The answer to ForumApi.searchUsers: the users found for a keyword. */
public class SearchUserEvent {

    public final SearchReq req;
    /** null when the forum could not be reached */
    public final Rsp<SearchUserListVar> rsp;

    public SearchUserEvent(SearchReq req, Rsp<SearchUserListVar> rsp) {
        this.req = req;
        this.rsp = rsp;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess();
    }
}
