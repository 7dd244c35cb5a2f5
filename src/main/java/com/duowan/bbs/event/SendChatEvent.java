package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetChatVar;
import com.duowan.bbs.comm.Rsp;

/** The answer to ForumApi.sendChatMessage: whether a private message was sent. */
public class SendChatEvent {

    public static class Request {
        /** the message sent */
        public final GetChatVar.ChatItem chatItem;

        public Request(GetChatVar.ChatItem chatItem) {
            this.chatItem = chatItem;
        }
    }

    public final Request request;
    /** null when the forum could not be reached */
    public final Rsp<Rsp.Variables> response;

    public SendChatEvent(Request request, Rsp<Rsp.Variables> response) {
        this.request = request;
        this.response = response;
    }

    public boolean isSuccess() {
        return response != null && response.isSuccess();
    }
}
