package com.duowan.bbs.model;

import com.duowan.bbs.comm.Rsp;

import java.util.ArrayList;
import java.util.List;

/** A page of a user's replies or threads ("userreplies", "userthreads": both under "data"). */
public class ReplyList extends Rsp.Variables {

    private ArrayList<PostItem> data = new ArrayList<>();
    public int perpage;
    private transient PageInfo pageInfo;

    public List getList() {
        return data;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }
}
