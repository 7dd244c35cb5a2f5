package com.duowan.bbs.model;

import java.util.ArrayList;
import java.util.List;

/** A list that an older screen's loader fills on its thread and its handler shows. */
public class ThreadList {

    private final List list = new ArrayList();

    private PageInfo pageInfo;

    public List getList() {
        return list;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }
}
