/*
 * Maps a grid position to Index's item list and opens that forum's attention screen by its fid.
 */
package com.duowan.bbs.activity;

import android.view.View;
import android.widget.AdapterView;

import com.duowan.bbs.comm.ForumIndexVar;

/** A tap on Index's grid opens that forum. */
class GridItemClickListener implements AdapterView.OnItemClickListener {

    private final Index index;

    GridItemClickListener(Index index) {
        this.index = index;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The raw position indexes index.items, so the grid and that list must hold the same items
        // in the same order.
        AttentionActivity.start(index, ((ForumIndexVar.Forum) index.items.get(position)).fid);
    }
}
