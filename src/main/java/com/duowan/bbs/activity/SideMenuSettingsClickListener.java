package com.duowan.bbs.activity;

/** ThreadList's side menu: opens the settings, whose RESULT_OK makes the list read them again. */
class SideMenuSettingsClickListener extends StartScreenListener {

    SideMenuSettingsClickListener(ThreadList list) {
        super(list, MoreActivity.class, 0);
    }
}
