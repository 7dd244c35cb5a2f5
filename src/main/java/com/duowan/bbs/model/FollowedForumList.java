/*
 * Holds the followed forums as a list that starts empty, plus result info that callers set
 * separately.
 */
package com.duowan.bbs.model;

import com.duowan.bbs.comm.Rsp;

import java.util.ArrayList;

/** The forums a user follows, as "forumattention" answers them. */
public class FollowedForumList extends Rsp.Variables {

    private ArrayList<ThreadForum> forumlist = new ArrayList<>();
    /**
     * Transient, so serialization skips it; null until set.
     */
    private transient ResultInfo resultInfo;

    /**
     * Hands back the held list itself.
     */
    public ArrayList<ThreadForum> getForums() {
        return forumlist;
    }

    public ResultInfo getResultInfo() {
        return resultInfo;
    }

    public void setResultInfo(ResultInfo resultInfo) {
        this.resultInfo = resultInfo;
    }
}
