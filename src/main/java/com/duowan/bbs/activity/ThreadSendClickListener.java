/*
 * Sends ThreadView's quick reply through an OldAction to "sendreply": the trimmed text, prefixed
 * by any pending quote, with the thread and forum ids and any picked image path. The send button
 * stays disabled until the answer arrives. On success, the reply box, quote and picture state are
 * cleared and the thread reloads at its newest posts.
 */
package com.duowan.bbs.activity;

import android.view.View;

import com.duowan.bbs.bean.Result;
import com.duowan.bbs.util.UiHelper;

/** ThreadView's send button: the quick reply (with its quote and picture) goes to the thread, whose page of the newest posts then loads. */
class ThreadSendClickListener implements View.OnClickListener {

    private final ThreadView view;

    ThreadSendClickListener(ThreadView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        String text = view.replyEditText.getText().toString().trim();
        // Blank or whitespace-only text stops here with a toast, and nothing is sent.
        if (text.isEmpty()) {
            UiHelper.showToast(view, "请输入内容");
            return;
        }
        final String message = view.quoteText == null ? text : view.quoteText + text;
        // Disabled so a second tap cannot send the same reply while the first is pending. The done
        // callback enables it again on any result.
        view.sendButton.setEnabled(false);
        OldAction action = new OldAction(view, "sendreply", new OldAction.Done() {
            @Override
            public void done(Result result) {
                view.sendButton.setEnabled(true);
                UiHelper.showToast(view, result.getMessage());
                if (result.OK()) {
                    view.replyEditText.setText("");
                    view.quoteText = null;
                    view.tempFile = null;
                    view.imagePath = null;
                    // In reverse order (sortMode 2), the newest posts are on page 1. Otherwise
                    // maxPage + 1 asks for the page past the last known one, for example 4 when
                    // maxPage is 3.
                    view.loadThread(view.currentThreadId, view.loadHandler, view.sortMode == 2 ? 1 : view.maxPage + 1, 0, false);
                }
            }
        }, "tid", String.valueOf(view.currentThreadId), "fid", String.valueOf(view.forumId), "message", message);
        // The image path is set after construction but before start, so the action's thread sees
        // it.
        action.image = view.imagePath;
        action.start();
    }
}
