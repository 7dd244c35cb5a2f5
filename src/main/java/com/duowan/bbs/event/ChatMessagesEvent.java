package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetChatVar;
import com.duowan.bbs.comm.Rsp;

/** The answer to ForumApi.getChatMessages: a page of one private chat's messages. */
public class ChatMessagesEvent {

    public static class Request {
        /** 0 for the newest page, else the oldest message held: the page holds the ones before it */
        public final int msgid;

        public Request(int msgid) {
            this.msgid = msgid;
        }
    }

    public final Request request;
    /** null when the forum could not be reached */
    public final Rsp<GetChatVar> response;

    public ChatMessagesEvent(Request request, Rsp<GetChatVar> response) {
        this.request = request;
        this.response = response;
    }

    public boolean isSuccess() {
        return response != null && response.isSuccess();
    }
}
