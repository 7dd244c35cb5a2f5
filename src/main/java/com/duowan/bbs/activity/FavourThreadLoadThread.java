/*
 * Fits the "usercollections" request into ListLoadThread with the user's id and the given page and
 * type; rows gives the bean's threads, and result stores the page and hasMore in the bean it
 * returns.
 */
package com.duowan.bbs.activity;

import android.os.Handler;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.model.FavouriteThreadList;
import com.duowan.bbs.model.ResultInfo;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** MyFavourThread's load: a page of the user's favourite threads ("usercollections"). */
class FavourThreadLoadThread extends ListLoadThread<FavouriteThreadList> {

    FavourThreadLoadThread(MyFavourThread activity, int page, int type, Handler handler) {
        super("usercollections", new TypeToken<Rsp<FavouriteThreadList>>() {}.getType(), activity.userId, page, type, handler);
    }

    @Override
    List rows(FavouriteThreadList bean) {
        return bean.getThreads();
    }

    @Override
    Object result(FavouriteThreadList bean, int page, boolean hasMore) {
        // hasMore is kept, unlike in FavoriteLoadThread, so this list can run past one page.
        bean.setResultInfo(new ResultInfo(page, hasMore));
        return bean;
    }
}
