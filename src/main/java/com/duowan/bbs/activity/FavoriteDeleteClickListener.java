/*
 * Unfollows the forums selected in MyFavorite: their ids are joined with commas and posted to
 * "delattention" on a new thread, and the answer is handled back on the main thread.
 */
package com.duowan.bbs.activity;

import android.view.View;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.Rsp;
import com.duowan.bbs.util.UiHelper;
import com.google.gson.reflect.TypeToken;

/** MyFavorite's delete button: unfollows the selected forums ("delattention"), then loads the list anew. */
class FavoriteDeleteClickListener implements View.OnClickListener {

    private final MyFavorite activity;

    FavoriteDeleteClickListener(MyFavorite activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // With nothing selected no request is made, and a toast asks the user to choose.
        if (activity.forumIdSet.isEmpty()) {
            UiHelper.showToast(activity, "请选择要取消关注的板块");
            return;
        }
        // Joined on the main thread before the thread starts, so later changes to the set don't
        // reach the request; ids 12 and 7 become "12,7" or "7,12", in the set's order.
        final String fids = android.text.TextUtils.join(",", activity.forumIdSet);
        new Thread() {
            @Override
            public void run() {
                final Rsp<Rsp.Variables> rsp = activity.app.postApi("delattention",
                        new TypeToken<Rsp<Rsp.Variables>>() {}.getType(), "fids", fids);
                // The toasts and the list changes must run on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no answer or no Message there is no server text, so a network error
                        // shows and the selection is kept for another try.
                        if (rsp == null || rsp.Message == null) {
                            UiHelper.showToast(activity, activity.getString(R.string.network_not_connected));
                            return;
                        }
                        // The server's text shows whatever it reports; either way the selection is
                        // cleared and the list loaded anew.
                        UiHelper.showToast(activity, rsp.Message.messagestr);
                        activity.forumIdSet.clear();
                        activity.startLoad(activity.handler);
                    }
                });
            }
        }.start();
    }
}
