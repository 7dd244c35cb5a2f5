package com.duowan.bbs.event;

import com.duowan.bbs.comm.ForumDisplayVar;
import com.duowan.bbs.comm.Rsp;

import java.util.Map;

/** The answer to following forums (ForumApi.addAttention). */
public class AttentionResultEvent {

    public static class Request {
        public final int[] fids;

        public Request(int[] fids) {
            this.fids = fids;
        }
    }

    /** fid -> whether it is now followed, and the user's prestige in the forum followed. */
    public static class Result extends Rsp.Variables {
        public Map<Integer, Boolean> list;
        public ForumDisplayVar.Prestige prestige;
    }

    public final Request request;
    /** null when the forum could not be reached */
    public final Rsp<Result> response;

    public AttentionResultEvent(Request request, Rsp<Result> response) {
        this.request = request;
        this.response = response;
    }

    public boolean isSuccess() {
        return response != null && response.isSuccess();
    }
}
