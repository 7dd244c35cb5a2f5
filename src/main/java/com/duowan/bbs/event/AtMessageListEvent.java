package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetNoticeListVar;
import com.duowan.bbs.comm.Rsp;

/** The answer to ForumApi.loadAtMessages: a page of the @-mentions of the signed-in user. */
public class AtMessageListEvent {

    public static class Request {
        public final int page;

        public Request(int page) {
            this.page = page;
        }
    }

    public final Request request;
    /** null when the forum could not be reached */
    public final Rsp<GetNoticeListVar> response;

    public AtMessageListEvent(Request request, Rsp<GetNoticeListVar> response) {
        this.request = request;
        this.response = response;
    }

    public boolean isSuccess() {
        return response != null && response.isSuccess();
    }
}
