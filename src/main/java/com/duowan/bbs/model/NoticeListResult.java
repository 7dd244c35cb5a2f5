/*
 * Carries the notices of a response and, apart from them, the page standing that callers set on
 * it.
 */
package com.duowan.bbs.model;

import com.duowan.bbs.comm.Rsp;

import java.util.ArrayList;

/** The signed-in user's notices ("noticelist"). */
public class NoticeListResult extends Rsp.Variables {

    private ArrayList<Notice> noticelist = new ArrayList<>();
    /**
     * Transient, so serialization skips it; setPageInfo fills it.
     */
    private transient PageInfo pageInfo;

    public ArrayList<Notice> getItems() {
        return noticelist;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }
}
