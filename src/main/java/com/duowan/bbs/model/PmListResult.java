package com.duowan.bbs.model;

import com.duowan.bbs.comm.Rsp;

import java.util.ArrayList;

/** A page of the signed-in user's conversations, each by its last message ("chatlist"). */
public class PmListResult extends Rsp.Variables {

    private ArrayList<PmDraftStore> rs = new ArrayList<>();
    private transient PageInfo pageInfo;

    public ArrayList<PmDraftStore> getItems() {
        return rs;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }
}
