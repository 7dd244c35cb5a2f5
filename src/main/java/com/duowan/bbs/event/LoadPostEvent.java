package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.ViewThreadVar;

/** The answer to ForumApi.viewThread: a page of a thread's posts. */
public class LoadPostEvent {

    public static class Request {
        public final int tid;
        /** the post to open the thread at, 0 for none */
        public final int quoteReplyNoticePid;
        /** the only author whose posts are read, 0 for all */
        public final int author;
        /** true to read the newest posts first */
        public final boolean reverseRead;
        public final int pageIndex;
        /** true when the page is read again after one of its posts was edited */
        public final boolean loadAfterEdit;

        public Request(int tid, int quoteReplyNoticePid, int author, boolean reverseRead, int pageIndex,
                       boolean loadAfterEdit) {
            this.tid = tid;
            this.quoteReplyNoticePid = quoteReplyNoticePid;
            this.author = author;
            this.reverseRead = reverseRead;
            this.pageIndex = pageIndex;
            this.loadAfterEdit = loadAfterEdit;
        }
    }

    public final Request req;
    /** null when the forum could not be reached */
    public final Rsp<ViewThreadVar> rsp;

    public LoadPostEvent(Request req, Rsp<ViewThreadVar> rsp) {
        this.req = req;
        this.rsp = rsp;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess();
    }
}
