package com.duowan.bbs.comm;

/** The answer to ForumApi.report: a post reported to the forum's moderators. */
public class ReportThreadEvent {

    public static class Request {
        public final int fid;
        public final int pid;
        public final int tid;

        public Request(int fid, int pid, int tid) {
            this.fid = fid;
            this.pid = pid;
            this.tid = tid;
        }
    }

    public final Request req;
    /** null when the forum could not be reached */
    public final Rsp<Rsp.Variables> rsp;

    public ReportThreadEvent(Request req, Rsp<Rsp.Variables> rsp) {
        this.req = req;
        this.rsp = rsp;
    }

    public boolean isSuccess() {
        return rsp != null && rsp.isSuccess();
    }
}
