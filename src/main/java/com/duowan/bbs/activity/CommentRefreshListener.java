/*
 * A pull asks for the page after CommentActivity's pageNo; pageNo only moves once
 * CommentListHandler applies a non-empty page.
 */
package com.duowan.bbs.activity;

import android.os.Handler;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** A pull on CommentActivity's list adds the next page of comments. */
class CommentRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

    private final CommentActivity a;
    private final Handler handler;

    CommentRefreshListener(CommentActivity a, Handler handler) {
        this.a = a;
        this.handler = handler;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> view) {
        // threadId and postId pick the post whose comments are listed.
        a.loadPosts(a.threadId, a.postId, a.pageNo + 1, handler, 2);
    }
}
