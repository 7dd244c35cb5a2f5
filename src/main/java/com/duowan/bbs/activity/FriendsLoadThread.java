/*
 * Fills in ListLoadThread for the "friend" module with the activity's userId, so it loads the
 * friends of the user that screen shows.
 */
package com.duowan.bbs.activity;

import android.os.Handler;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.model.FriendList;
import com.duowan.bbs.model.ResultInfo;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** MyFriends' load: a page of the user's friends ("friend"). */
class FriendsLoadThread extends ListLoadThread<FriendList> {

    FriendsLoadThread(MyFriends activity, int page, int type, Handler handler) {
        super("friend", new TypeToken<Rsp<FriendList>>() {}.getType(), activity.userId, page, type, handler);
    }

    @Override
    List rows(FriendList bean) {
        return bean.getFriends();
    }

    @Override
    Object result(FriendList bean, int page, boolean hasMore) {
        // Writes the page and whether it had rows onto the bean itself, which the handler then
        // receives as obj.
        bean.setResultInfo(new ResultInfo(page, hasMore));
        return bean;
    }
}
