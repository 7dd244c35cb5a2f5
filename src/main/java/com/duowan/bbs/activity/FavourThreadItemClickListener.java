/*
 * Opens the tapped favourite thread in ThreadView, with its thread id as the "tid" extra.
 */
package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.duowan.bbs.model.PostItem;

/** A tap on a favourite thread opens it (the older ThreadView). */
class FavourThreadItemClickListener implements AdapterView.OnItemClickListener {

    private final MyFavourThread activity;

    FavourThreadItemClickListener(MyFavourThread activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Precondition: every row is a PostItem; the extra's type is the one getThreadId returns.
        activity.startActivity(new Intent(activity, ThreadView.class)
                .putExtra("tid", ((PostItem) parent.getItemAtPosition(position)).getThreadId()));
    }
}
