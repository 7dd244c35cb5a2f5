/*
 * Flips night mode from the app's current setting, stores it, and shows the new state on the
 * tapped toggle.
 */
package com.duowan.bbs.activity;

import android.view.View;

import com.duowan.bbs.R;
import com.duowan.bbs.SettingsPrefs;

/** ThreadList's side menu: switches night mode. */
class FilterClickListener implements View.OnClickListener {

    private final ThreadList list;

    FilterClickListener(ThreadList list) {
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        // The new value is the opposite of appContext's answer, not of the list's own nightMode
        // field.
        list.nightMode = !list.appContext.isNightMode();
        SettingsPrefs.putBoolean("bbs_night_mode", list.nightMode);
        v.setBackgroundResource(list.nightMode ? R.drawable.toggle_on : R.drawable.toggle_off);
    }
}
