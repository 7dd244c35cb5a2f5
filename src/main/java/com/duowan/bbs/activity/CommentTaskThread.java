/*
 * Posts the comment's message for the activity's thread and post to "sendcomment", then on success
 * reloads the comments so the new one shows; every outcome goes to the handler as a message.
 */
package com.duowan.bbs.activity;

import android.os.Handler;

import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.model.Comment;
import com.google.gson.reflect.TypeToken;

/** Sends CommentActivity's comment ("sendcomment") on its own thread, then loads the first page again. */
class CommentTaskThread extends Thread {

    private final CommentActivity a;
    private final Comment comment;
    private final Handler handler;

    CommentTaskThread(CommentActivity a, Comment comment, int type, Handler handler) {
        this.a = a;
        this.comment = comment;
        this.handler = handler;
    }

    @Override
    public void run() {
        Rsp<Rsp.Variables> rsp = a.appContext.postApi("sendcomment", new TypeToken<Rsp<Rsp.Variables>>() {}.getType(),
                "tid", String.valueOf(a.threadId), "pid", String.valueOf(a.postId), "message", comment.message);
        if (rsp == null || !rsp.isSuccess()) {
            // A failure is what 0 carrying the server's messagestr, or a fixed network error text
            // when there is no answer or no Message.
            handler.obtainMessage(0, 0, 0, rsp == null || rsp.Message == null ? "网络连接失败" : rsp.Message.messagestr).sendToTarget();
            return;
        }
        // Goes out before the reload, so the input is cleared while the list is still loading.
        handler.sendEmptyMessage(2);
        // run, not start, keeps the reload on this background thread, in order after the what 2
        // message.
        new LoadCommentsThread(a, a.threadId, a.postId, 1, 1, handler).run();
    }
}
