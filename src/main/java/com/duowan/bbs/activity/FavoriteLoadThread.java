/*
 * Fits the "forumattention" request into ListLoadThread with the user's id, page 1 and type 1;
 * rows gives the bean's forums, and result marks the bean with its page.
 */
package com.duowan.bbs.activity;

import android.os.Handler;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.model.FollowedForumList;
import com.duowan.bbs.model.ResultInfo;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** MyFavorite's load: the forums the user follows ("forumattention"), as message 1. */
class FavoriteLoadThread extends ListLoadThread<FollowedForumList> {

    FavoriteLoadThread(MyFavorite activity, Handler handler) {
        super("forumattention", new TypeToken<Rsp<FollowedForumList>>() {}.getType(), activity.userId, 1, 1, handler);
    }

    @Override
    List rows(FollowedForumList bean) {
        return bean.getForums();
    }

    @Override
    Object result(FollowedForumList bean, int page, boolean hasMore) {
        // hasMore is ignored and false is stored, so this list is always treated as a single page.
        bean.setResultInfo(new ResultInfo(page, false));
        return bean;
    }
}
