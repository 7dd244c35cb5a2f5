/*
 * Taps on MyFavorite's list work in two modes, chosen by the adapter's editing flag.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.duowan.bbs.model.ThreadForum;

/** A tap on a followed forum: selects it while editing, else opens it (the older ThreadList). */
class FavoriteItemClickListener implements AdapterView.OnItemClickListener {

    private final MyFavorite activity;

    FavoriteItemClickListener(MyFavorite activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ThreadForum forum = (ThreadForum) parent.getItemAtPosition(position);
        if (!activity.adapter.editing) {
            // fid is sent as a String, made from the forum's id.
            activity.startActivity(new Intent(activity, ThreadList.class)
                    .putExtra("fid", String.valueOf(forum.getFid())));
        } else if (!activity.forumIdSet.remove(forum.getFid())) {
            activity.forumIdSet.add(forum.getFid());
        }
        // Runs in both modes, so the checkboxes follow forumIdSet.
        activity.adapter.notifyDataSetChanged();
    }
}
