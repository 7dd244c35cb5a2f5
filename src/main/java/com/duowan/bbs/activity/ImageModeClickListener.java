/*
 * Toggles between "always" and "wifi": any stored mode other than "always" becomes "always", then
 * the switch image follows.
 */
package com.duowan.bbs.activity;

import android.view.View;

import com.duowan.bbs.R;

/** ThreadList's side menu: pictures load always, or on wifi only. */
class ImageModeClickListener implements View.OnClickListener {

    private final ThreadList list;

    ImageModeClickListener(ThreadList list) {
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        // The stored mode is read on every tap, so the toggle follows the setting rather than the
        // imageAutoLoad field.
        list.imageAutoLoad = !"always".equals(list.appContext.getImageLoadMode());
        list.appContext.setImageLoadMode(list.imageAutoLoad ? "always" : "wifi");
        v.setBackgroundResource(list.imageAutoLoad ? R.drawable.toggle_on : R.drawable.toggle_off);
    }
}
