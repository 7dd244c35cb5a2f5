package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.SearchReq;
import com.duowan.bbs.comm.SearchThreadListVar;

/** The answer to ForumApi.searchThreads: one page of the threads found for a keyword. */
public class SearchResultEvent {

    public final SearchReq request;
    /** null when the forum could not be reached */
    public final Rsp<SearchThreadListVar> response;

    public SearchResultEvent(SearchReq request, Rsp<SearchThreadListVar> response) {
        this.request = request;
        this.response = response;
    }

    public boolean isSuccess() {
        return response != null && response.isSuccess();
    }
}
