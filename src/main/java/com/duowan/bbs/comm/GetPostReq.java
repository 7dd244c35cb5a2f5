package com.duowan.bbs.comm;

/** Asks for one post of a thread, to edit it (ForumApi.sendRequest answers ThreadLoadEvent). */
public class GetPostReq {

    public final int tid;
    public final int pid;

    public GetPostReq(int tid, int pid) {
        this.tid = tid;
        this.pid = pid;
    }
}
