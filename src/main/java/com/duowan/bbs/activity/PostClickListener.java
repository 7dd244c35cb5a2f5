/*
 * Toggles the stored "post_option" setting on each click and swaps the clicked view's background
 * between the on and off toggle images.
 */
package com.duowan.bbs.activity;

import android.view.View;

import com.duowan.bbs.R;
import com.duowan.bbs.SettingsPrefs;

/** ThreadList's side menu: switches the posting option. */
class PostClickListener implements View.OnClickListener {

    private final ThreadList list;

    PostClickListener(ThreadList list) {
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        // The new value is the opposite of what appContext reports now.
        boolean on = !list.appContext.isPostOptionEnabled();
        SettingsPrefs.putBoolean("post_option", on);
        v.setBackgroundResource(on ? R.drawable.toggle_on : R.drawable.toggle_off);
    }
}
