package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetChatListVar;
import com.duowan.bbs.comm.Rsp;

/** The answer to ForumApi.loadMessages: a page of the signed-in user's private chats. */
public class MessageListEvent {

    public static class Request {
        /** the item offset the page starts at */
        public final int start;

        public Request(int start) {
            this.start = start;
        }
    }

    public final Request request;
    /** null when the forum could not be reached */
    public final Rsp<GetChatListVar> response;

    public MessageListEvent(Request request, Rsp<GetChatListVar> response) {
        this.request = request;
        this.response = response;
    }

    public boolean isSuccess() {
        return response != null && response.isSuccess();
    }
}
