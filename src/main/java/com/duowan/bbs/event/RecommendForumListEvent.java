package com.duowan.bbs.event;

import com.duowan.bbs.comm.GetRecommendForumListVar;
import com.duowan.bbs.comm.Rsp;

/** The answer to ForumApi.getRecommendForumList: forums recommended to follow. */
public class RecommendForumListEvent {

    /** null when the forum could not be reached */
    public final Rsp<GetRecommendForumListVar> response;

    public RecommendForumListEvent(Rsp<GetRecommendForumListVar> response) {
        this.response = response;
    }

    public boolean isSuccess() {
        return response != null && response.isSuccess();
    }
}
