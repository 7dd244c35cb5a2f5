package com.duowan.bbs.event;

import com.duowan.bbs.comm.ForumDisplayVideosVar;
import com.duowan.bbs.comm.Rsp;

/** The answer to ForumApi.getVideoList: a forum's videos. */
public class VideoListEvent {

    public static class Request {
        public final int fid;

        public Request(int fid) {
            this.fid = fid;
        }
    }

    public final Request request;
    /** null when the forum could not be reached */
    public final Rsp<ForumDisplayVideosVar> response;

    public VideoListEvent(Request request, Rsp<ForumDisplayVideosVar> response) {
        this.request = request;
        this.response = response;
    }

    public boolean isSuccess() {
        return response != null && response.isSuccess();
    }
}
