/*
 * Holds a page of friends as a response payload, with its page standing kept beside the list
 * rather than read with it.
 */
package com.duowan.bbs.model;

import com.duowan.bbs.comm.Rsp;

import java.util.ArrayList;
import java.util.List;

/** A page of a user's friends ("friend"). */
public class FriendList extends Rsp.Variables {

    private ArrayList<Friend> list = new ArrayList<>();
    /**
     * Transient, so serialization leaves it out; only setResultInfo fills it.
     */
    private transient ResultInfo resultInfo;

    public List getFriends() {
        return list;
    }

    public ResultInfo getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(ResultInfo resultInfo) {
        this.resultInfo = resultInfo;
    }
}
