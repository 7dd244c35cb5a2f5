package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetNoticeListVar;
import com.duowan.bbs.comm.Rsp;

/** The answer to ForumApi.loadNoticeList: the signed-in user's system notices. */
public class NoticeListEvent {

    /** null when the forum could not be reached */
    public final Rsp<GetNoticeListVar> response;

    public NoticeListEvent(Rsp<GetNoticeListVar> response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response != null && response.isSuccess();
    }
}
