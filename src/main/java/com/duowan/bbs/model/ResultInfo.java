package com.duowan.bbs.model;

/** A page's standing, as the older favourites and friends lists name it. */
public class ResultInfo extends PageInfo {

    public ResultInfo(int page, boolean hasMore) {
        super(page, hasMore);
    }
}
