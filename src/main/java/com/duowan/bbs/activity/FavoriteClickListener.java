/*
 * Adds ThreadList's forum to the favourites through OldAction with "favforum" and the forum's fid,
 * then shows the answer in a toast; on success it marks the list, gives the icon its favourited
 * look and stops further clicks.
 */
package com.duowan.bbs.activity;

import android.view.View;

import com.duowan.bbs.bean.Result;
import com.duowan.bbs.bean.ThreadListData;
import com.duowan.bbs.util.ThemeManager;
import com.duowan.bbs.util.UiHelper;

/** ThreadList's favourite icon: the forum joins the user's favourites ("favforum"). */
class FavoriteClickListener implements View.OnClickListener {

    private final ThreadList list;

    /**
     * data is not kept; only the list is used.
     */
    FavoriteClickListener(ThreadList list, ThreadListData data) {
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        new OldAction(list, "favforum", new OldAction.Done() {
            @Override
            public void done(Result result) {
                UiHelper.showToast(list, result.OK() ? "收藏成功" : result.getMessage());
                if (result.OK()) {
                    ThreadList.markFavorite(list);
                    ThemeManager.getInstance().applyFavoritedIcon(list.favoriteIcon);
                    // The icon stops taking clicks, so the same forum is not sent a second time.
                    list.favoriteIcon.setClickable(false);
                }
            }
        }, "fid", String.valueOf(list.forumId)).start();
    }
}
