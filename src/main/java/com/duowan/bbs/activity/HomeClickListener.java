/*
 * Opens a new ThreadList for the first entry of the list's subForums, passing its fid as a string
 * extra.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;

import com.duowan.bbs.comm.ForumDisplayVar;

/** ThreadList's side menu: switches to the forum's first sub-forum. */
class HomeClickListener implements View.OnClickListener {

    private final ThreadList list;

    HomeClickListener(ThreadList list) {
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        // Requires subForums to hold at least one entry.
        ForumDisplayVar.Forum sub = (ForumDisplayVar.Forum) list.subForums.get(0);
        list.startActivity(new Intent(list, ThreadList.class).putExtra("fid", String.valueOf(sub.fid)));
    }
}
