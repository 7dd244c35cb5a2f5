package com.duowan.bbs.event;

import com.duowan.bbs.comm.ForumDisplayNewsVar;
import com.duowan.bbs.comm.Rsp;

/** The answer to ForumApi.getNewsList: a forum's news articles. */
public class NewsListEvent {

    public static class Request {
        public final int fid;

        public Request(int fid) {
            this.fid = fid;
        }
    }

    public final Request request;
    /** null when the forum could not be reached */
    public final Rsp<ForumDisplayNewsVar> response;

    public NewsListEvent(Request request, Rsp<ForumDisplayNewsVar> response) {
        this.request = request;
        this.response = response;
    }

    public boolean isSuccess() {
        return response != null && response.isSuccess();
    }
}
