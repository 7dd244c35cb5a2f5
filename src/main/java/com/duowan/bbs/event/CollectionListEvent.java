package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetUserCollectionsVar;
import com.duowan.bbs.comm.Rsp;

/** The answer to ForumApi.loadUserCollections: a page of the signed-in user's saved threads. */
public class CollectionListEvent {

    public static class Request {
        public final int pageIndex;

        public Request(int pageIndex) {
            this.pageIndex = pageIndex;
        }
    }

    public final Request request;
    /** null when the forum could not be reached */
    public final Rsp<GetUserCollectionsVar> response;

    public CollectionListEvent(Request request, Rsp<GetUserCollectionsVar> response) {
        this.request = request;
        this.response = response;
    }

    public boolean isSuccess() {
        return response != null && response.isSuccess();
    }
}
