/*
 * Flips one push sub-setting per click, chosen by which switch view was clicked, stores it in
 * appContext and redraws that switch.
 */
package com.duowan.bbs.activity;

import android.view.View;

/** The sound, vibrate and light switches: each flips its setting while push is on. */
class PushOptionListener implements View.OnClickListener {

    private final PushSettingActivity act;

    PushOptionListener(PushSettingActivity act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        // While push is off, taps on the options are ignored and their stored values stay
        // untouched.
        if (!act.pushEnabled) {
            return;
        }
        boolean state;
        if (v == act.soundSwitchView) {
            state = !act.appContext.isPushSoundEnabled();
            act.appContext.setPushSoundEnabled(state);
        } else if (v == act.vibrateSwitchView) {
            state = !act.appContext.isPushVibrateEnabled();
            act.appContext.setPushVibrateEnabled(state);
        } else {
            state = !act.appContext.isPushLedEnabled();
            act.appContext.setPushLedEnabled(state);
        }
        PushSettingActivity.setSwitchState(v, state);
    }
}
