/*
 * Writes each change straight to appContext.setPushEnabled, so the box's state is the push
 * setting, with no confirmation step.
 */
package com.duowan.bbs.activity;

import android.widget.CompoundButton;

/** MyInfoActivity's notify box: pushes of messages on or off. */
class NotifyCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final MyInfoActivity activity;

    NotifyCheckedListener(MyInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.appContext.setPushEnabled(isChecked);
    }
}
