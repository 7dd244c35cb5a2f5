package com.duowan.bbs.event;

import com.duowan.bbs.comm.Rsp;

/** The answer to ForumApi.sign: the signed-in user's daily sign-in to a forum. */
public class SignResultEvent {

    public static class Request {
        public final int fid;

        public Request(int fid) {
            this.fid = fid;
        }
    }

    public static class Result extends Rsp.Variables {
        public SignData signdata;
    }

    /** What the sign-in earned. */
    public static class SignData {
        /** the forum signed in to */
        public int gameid;
        /** the prestige added */
        public int add_all_pvalue;
        /** not 0 when the user rose a level */
        public int upgrade;
        /** the new level's name and number, when upgrade is not 0 */
        public String newpname;
        public int newplevel;
    }

    public final Request request;
    /** null when the forum could not be reached */
    public final Rsp<Result> response;

    public SignResultEvent(Request request, Rsp<Result> response) {
        this.request = request;
        this.response = response;
    }

    public boolean isSuccess() {
        return response != null && response.isSuccess();
    }
}
