/*
 * Sends a tap by the row's type: a followed-forum row opens AttentionActivity with its fid, and
 * any other row is taken as a thread.
 */
package com.duowan.bbs.activity;

import android.view.View;
import android.widget.AdapterView;

import com.duowan.bbs.comm.ForumDisplayVar;
import com.duowan.bbs.comm.GetAttentionListVar;

/** A tap on MainBbs's list opens the forum, or the thread, of the row. */
class BbsItemClickListener implements AdapterView.OnItemClickListener {

    private final MainBbs bbs;

    BbsItemClickListener(MainBbs bbs) {
        this.bbs = bbs;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof GetAttentionListVar.AttentionForum) {
            AttentionActivity.start(bbs, ((GetAttentionListVar.AttentionForum) item).fid);
        } else {
            // Precondition: every row that is not an AttentionForum is a ForumThread, whose tid
            // opens ThreadActivity.
            ThreadActivity.start(bbs, ((ForumDisplayVar.ForumThread) item).tid);
        }
    }
}
