package com.duowan.bbs.activity;

import android.view.View;

import com.duowan.bbs.common.PushManager;
import com.duowan.bbs.util.UiHelper;

/**
 * The push switch: a signed-in user turns push on or off, which starts or stops the push
 * service; the options then show what is stored, or off while push is off.
 */
class PushSwitchListener implements View.OnClickListener {

    private final PushSettingActivity act;

    PushSwitchListener(PushSettingActivity act) {
        this.act = act;
    }

    @Override
    public void onClick(View v) {
        if (!act.appContext.isLogin()) {
            UiHelper.showToast(act, act.getString(com.duowan.bbs.R.string.no_registration));
            return;
        }
        act.pushEnabled = !act.pushEnabled;
        act.appContext.setPushEnabled(act.pushEnabled);
        if (act.pushEnabled) {
            PushManager.getInstance().startPush(act, true);
        } else {
            PushManager.getInstance().stopPush(act);
        }
        PushSettingActivity.setSwitchState(act.pushSwitchView, act.pushEnabled);
        PushSettingActivity.setSwitchState(act.soundSwitchView, act.pushEnabled && act.appContext.isPushSoundEnabled());
        PushSettingActivity.setSwitchState(act.vibrateSwitchView, act.pushEnabled && act.appContext.isPushVibrateEnabled());
        PushSettingActivity.setSwitchState(act.ledSwitchView, act.pushEnabled && act.appContext.isPushLedEnabled());
    }
}
