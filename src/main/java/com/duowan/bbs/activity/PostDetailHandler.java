package com.duowan.bbs.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duowan.bbs.comm.ViewThreadVar;

/** Takes the thread's subject and the post answered (what = its pid) as PostReplyActivity's quote, shown as the text's hint. */
class PostDetailHandler extends Handler {

    private final PostReplyActivity a;

    PostDetailHandler(PostReplyActivity a) {
        super(Looper.getMainLooper());
        this.a = a;
    }

    @Override
    public void handleMessage(Message msg) {
        ViewThreadVar data = (ViewThreadVar) msg.obj;
        if (data == null) {
            return;
        }
        a.subject = data.thread.subject;
        a.draftTitle = "回复: " + a.subject;
        for (ViewThreadVar.ForumPost post : data.postlist) {
            if (post.pid == msg.what) {
                a.quote = "[quote]" + post.author + ": " + post.message + "[/quote]";
                a.contentEditText.setHint("回复 " + post.author + ": " + post.message);
            }
        }
    }
}
