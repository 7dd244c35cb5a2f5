/*
 * Applies a loaded page of ThreadView's thread on the main thread. It copies the page, thread
 * fields and posts into the view, updates the header and footer, and redraws. On failure it shows
 * the server's message or a network error instead.
 */
package com.duowan.bbs.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.comm.ViewThreadVar;
import com.duowan.bbs.util.UiHelper;

/** Shows a page of ThreadView's thread, and keeps the thread in the history of viewed threads. */
class ThreadLoadHandler extends Handler {

    private final ThreadView view;

    ThreadLoadHandler(ThreadView view) {
        super(Looper.getMainLooper());
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        // Loading state and pull-to-refresh are reset on both success and failure, so another load
        // can start.
        view.isLoading = false;
        view.refreshListView.onRefreshComplete();
        Rsp<ViewThreadVar> rsp = (Rsp<ViewThreadVar>) msg.obj;
        if (msg.what != 1) {
            // Uses the server's messagestr when present, else a network error text, and repeats it
            // as a toast.
            view.footerText.setText(rsp != null && rsp.Message != null ? rsp.Message.messagestr : "网络连接失败");
            view.footerProgress.setVisibility(View.GONE);
            UiHelper.showToast(view, view.footerText.getText().toString());
            return;
        }
        ViewThreadVar data = rsp.Variables;
        // A positive jump_quote_reply_current_page wins. Otherwise the requested page in arg1 is
        // capped at totalpage, so arg1 7 with 5 pages gives 5.
        view.currentPage = data.jump_quote_reply_current_page > 0 ? data.jump_quote_reply_current_page : Math.min(msg.arg1, data.totalpage);
        view.maxPage = data.totalpage;
        view.forumId = data.fid;
        view.threadSubject = data.thread.subject;
        view.threadAuthor = data.thread.author;
        view.threadAuthorId = data.thread.authorid;
        view.replyCount = data.thread.replies;
        // postList is replaced with this page's posts, not appended to.
        view.postList.clear();
        view.postList.addAll(data.postlist);
        view.postCount = view.postList.size();
        view.titleText.setText(view.threadSubject);
        view.authorNameText.setText(view.threadAuthor);
        view.forumText.setText(view.replyCount + "回复");
        view.pageJumpText.setText(view.currentPage + "/" + view.maxPage);
        view.footerProgress.setVisibility(View.GONE);
        // The footer invites pulling for the next page only while currentPage is below maxPage.
        view.footerText.setText(view.currentPage < view.maxPage ? "上拉加载下一页" : "已是最后一页");
        view.postAdapter.notifyDataSetChanged();
        // The thread goes into the viewing history only on the first successful load, not on later
        // pages or refreshes.
        if (view.firstLoad) {
            view.firstLoad = false;
            view.appContext.addViewHistory(view.currentThreadId, view.threadSubject);
        }
    }
}
