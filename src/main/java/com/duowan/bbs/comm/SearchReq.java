package com.duowan.bbs.comm;

/** A search for threads or users by keyword, one page of the results. */
public class SearchReq {

    public final String keyword;
    /** 0 and 1 both ask for the first page */
    public final int pageIndex;
    /** "yes": the keyword is submitted as a new search */
    public final String searchsubmit;

    public SearchReq(String keyword, int pageIndex, String searchsubmit) {
        this.keyword = keyword;
        this.pageIndex = pageIndex;
        this.searchsubmit = searchsubmit;
    }
}
