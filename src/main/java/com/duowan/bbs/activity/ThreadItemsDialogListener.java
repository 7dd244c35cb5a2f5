/*
 * Acts on the dialog choice for the post that ThreadItemsDialogListener's long-press counterpart
 * stored in selectedIndex. Reply and quote open editors for a result, copy puts the text on the
 * clipboard, and comments opens CommentActivity.
 */
package com.duowan.bbs.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.duowan.bbs.comm.ViewThreadVar;
import com.duowan.bbs.model.Reply;
import com.duowan.bbs.util.ClipboardUtil;

/** The choice made on a post of ThreadView: reply, quote, copy or comments. */
class ThreadItemsDialogListener implements DialogInterface.OnClickListener {

    private final ThreadView view;

    ThreadItemsDialogListener(ThreadView view) {
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Relies on selectedIndex having been checked against postList by the long-press listener.
        ViewThreadVar.ForumPost post = (ViewThreadVar.ForumPost) view.postList.get(view.selectedIndex);
        switch (which) {
            case 0:
                // Reply opens PostReplyActivity with request code 2.
                view.startActivityForResult(new Intent(view, PostReplyActivity.class).putExtra("tid", post.tid)
                        .putExtra("pid", post.pid).putExtra("authorid", post.authorid), 2);
                break;
            case 1:
                // Quote opens EditPostActivity with request code 3, carrying the wrapped post. For
                // example, author "abc" with message "hi" becomes "[quote]abc: hi[/quote]".
                view.startActivityForResult(new Intent(view, EditPostActivity.class).putExtra("tid", post.tid)
                        .putExtra("pid", post.pid).putExtra("fid", view.forumId).putExtra("origsubject", view.threadSubject)
                        .putExtra("quotemessage", "[quote]" + post.author + ": " + post.message + "[/quote]"), 3);
                break;
            case 2:
                ClipboardUtil.copy(view, post.message);
                Toast.makeText(view, "已复制", Toast.LENGTH_SHORT).show();
                break;
            // Any other choice, which is 3 for comments, opens CommentActivity.
            default:
                // The Reply is flagged by whether this post's author is the thread's author, and
                // the thread is always passed as not closed.
                view.startActivity(new Intent(view, CommentActivity.class).putExtra("reply", new Reply(post, post.authorid == view.threadAuthorId))
                        .putExtra("replyContent", post.message).putExtra("isThreadClosed", false));
        }
    }
}
