package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.ViewThreadVar;

import java.util.ArrayList;

/** The answer to ForumApi.loadComments: a page of a post's comments (点评). */
public class CommentListEvent {

    public static class Request {
        public final int tid;
        public final int pid;
        public final int pageIndex;

        public Request(int tid, int pid, int pageIndex) {
            this.tid = tid;
            this.pid = pid;
            this.pageIndex = pageIndex;
        }
    }

    public static class Result extends Rsp.Variables {
        public ArrayList<ViewThreadVar.ForumComment> list;
        /** the number of comments a full page holds */
        public int perpage;
    }

    public final Request request;
    /** null when the forum could not be reached */
    public final Rsp<Result> response;

    public CommentListEvent(Request request, Rsp<Result> response) {
        this.request = request;
        this.response = response;
    }

    public boolean isSuccess() {
        return response != null && response.isSuccess();
    }
}
