/*
 * Sends "addattention" with the forum id through OldAction; on success it shows a toast and
 * reloads page 1 with load type 2, otherwise it shows the server's message.
 */
package com.duowan.bbs.activity;

import android.view.View;

import com.duowan.bbs.bean.Result;
import com.duowan.bbs.util.UiHelper;

/** ThreadList's join button: the user follows the forum ("addattention"), then the list loads again. */
class JoinClickListener implements View.OnClickListener {

    private final ThreadList list;

    JoinClickListener(ThreadList list) {
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        new OldAction(list, "addattention", new OldAction.Done() {
            @Override
            public void done(Result result) {
                UiHelper.showToast(list, result.OK() ? "加入成功" : result.getMessage());
                if (result.OK()) {
                    // Page 1 is loaded again so the list reflects that the user now follows the
                    // forum.
                    list.loadThreads(1, list.loadHandler, 2);
                }
            }
        }, "fids", String.valueOf(list.forumId)).start();
    }
}
