package com.duowan.bbs.util;

import android.content.Context;

import com.umeng.update.UmengUpdateAgent;

/** The older screens' check for a newer version of the app, through umeng's update check. */
public class UpgradeChecker {

    private static final UpgradeChecker instance = new UpgradeChecker();

    public static UpgradeChecker getInstance() {
        return instance;
    }

    /** The update check shows its dialog only when there is an update, whether asked or not. */
    public void check(Context context, boolean manual) {
        UmengUpdateAgent.update(context);
    }
}
