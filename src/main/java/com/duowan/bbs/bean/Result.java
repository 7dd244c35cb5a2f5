package com.duowan.bbs.bean;

import com.duowan.bbs.comm.Rsp;

/** The outcome of an older screen's load or action: whether it worked and the forum's message. */
public class Result {

    private final boolean ok;
    private final String message;

    public Result(boolean ok, String message) {
        this.ok = ok;
        this.message = message;
    }

    /** The outcome of the answer, null when the forum could not be reached. */
    public static Result of(Rsp<?> rsp) {
        if (rsp == null) {
            return new Result(false, "网络连接失败");
        }
        return new Result(rsp.isSuccess(), rsp.Message == null ? null : rsp.Message.messagestr);
    }

    public boolean OK() {
        return ok;
    }

    public String getMessage() {
        return message;
    }
}
