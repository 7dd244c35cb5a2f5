/*
 * Fits ListLoadThread to the "userreplies" API with MyReplies' uid: the rows are the bean's list,
 * and the result is the bean itself.
 */
package com.duowan.bbs.activity;

import android.os.Handler;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.model.PageInfo;
import com.duowan.bbs.model.ReplyList;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** MyReplies' load: a page of the user's replies ("userreplies"). */
class ReplyLoadThread extends ListLoadThread<ReplyList> {

    ReplyLoadThread(MyReplies activity, int page, int action, Handler handler) {
        super("userreplies", new TypeToken<Rsp<ReplyList>>() {}.getType(), activity.uid, page, action, handler);
    }

    @Override
    List rows(ReplyList bean) {
        return bean.getList();
    }

    @Override
    Object result(ReplyList bean, int page, boolean hasMore) {
        // The PageInfo holds the page number and whether more pages follow, so the handler gets
        // the list and the paging in one object.
        bean.setPageInfo(new PageInfo(page, hasMore));
        return bean;
    }
}
