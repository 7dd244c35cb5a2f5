/*
 * Posts the trimmed input as a new thread in the list's forum, as both subject and message,
 * through OldAction's "newthread" call, and reloads page 1 on success.
 */
package com.duowan.bbs.activity;

import android.view.View;

import com.duowan.bbs.bean.Result;
import com.duowan.bbs.util.UiHelper;

/** The quick post of an empty forum: the text becomes a new thread, then the list loads again. */
class QuickPostClickListener implements View.OnClickListener {

    private final ThreadList list;

    QuickPostClickListener(ThreadList list) {
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        final String text = list.replyInput.getText().toString().trim();
        // Blank or whitespace-only input is refused before any request is made.
        if (text.isEmpty()) {
            UiHelper.showToast(list, "请输入内容");
            return;
        }
        new OldAction(list, "newthread", new OldAction.Done() {
            @Override
            public void done(Result result) {
                // Shows the success text on success and the result's message otherwise.
                UiHelper.showToast(list, result.OK() ? "发表成功" : result.getMessage());
                if (result.OK()) {
                    // Clears the input and hides the empty-forum view before reloading, so the new
                    // thread shows in the list.
                    list.replyInput.setText("");
                    list.noDataLayout.setVisibility(View.GONE);
                    list.loadThreads(1, list.loadHandler, 2);
                }
            }
        }, "fid", String.valueOf(list.forumId), "subject", text, "message", text).start();
    }
}
