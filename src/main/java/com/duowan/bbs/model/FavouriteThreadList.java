/*
 * Holds one page of favourite threads and its page size, plus result info that callers set
 * separately.
 */
package com.duowan.bbs.model;

import com.duowan.bbs.comm.Rsp;

import java.util.ArrayList;
import java.util.List;

/** A page of a user's favourite threads ("usercollections"). */
public class FavouriteThreadList extends Rsp.Variables {

    private ArrayList<PostItem> list = new ArrayList<>();
    public int perpage;
    /**
     * Transient, so serialization skips it; it stays null until setResultInfo is called.
     */
    private transient ResultInfo resultInfo;

    /**
     * Hands back the held list itself.
     */
    public List getThreads() {
        return list;
    }

    public ResultInfo getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(ResultInfo resultInfo) {
        this.resultInfo = resultInfo;
    }
}
