package com.duowan.bbs.activity;

import android.view.View;

/** MyFavorite's edit button: boxes to select forums to unfollow, or back to the plain list. */
class FavoriteEditClickListener implements View.OnClickListener {

    private final MyFavorite activity;

    FavoriteEditClickListener(MyFavorite activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.adapter.editing = !activity.adapter.editing;
        activity.forumIdSet.clear();
        activity.editButton.setText(activity.adapter.editing ? "完成" : "编辑");
        activity.adapter.notifyDataSetChanged();
    }
}
