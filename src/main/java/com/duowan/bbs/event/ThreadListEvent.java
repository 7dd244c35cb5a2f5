package com.duowan.bbs.event;

import com.duowan.bbs.comm.ForumDisplayVar;
import com.duowan.bbs.comm.Rsp;

/** The answer to ForumApi.getThreadList: one page of a forum's threads, with the forum. */
public class ThreadListEvent {

    /** The filters and page that were asked for, so an answer to an older request can be told apart. */
    public static class Request {
        public final int fid;
        /** 0 for all thread types */
        public final int typeid;
        public final boolean digest;
        public final boolean recommend;
        /** true: newest threads first; false: latest replies first */
        public final boolean orderBySubject;
        /** from 1 */
        public final int pageIndex;

        public Request(int fid, int typeid, boolean digest, boolean recommend, boolean orderBySubject,
                       int pageIndex) {
            this.fid = fid;
            this.typeid = typeid;
            this.digest = digest;
            this.recommend = recommend;
            this.orderBySubject = orderBySubject;
            this.pageIndex = pageIndex;
        }
    }

    public final Request request;
    /** null when the forum could not be reached */
    public final Rsp<ForumDisplayVar> response;

    public ThreadListEvent(Request request, Rsp<ForumDisplayVar> response) {
        this.request = request;
        this.response = response;
    }

    public boolean isSuccess() {
        return response != null && response.isSuccess();
    }
}
