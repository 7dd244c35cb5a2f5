package com.duowan.bbs.model;

/** Where a page of a list stands: its number and whether a further page may follow. */
public class PageInfo {

    private final int page;
    private final boolean hasMore;

    public PageInfo(int page, boolean hasMore) {
        this.page = page;
        this.hasMore = hasMore;
    }

    public int getPage() {
        return page;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
