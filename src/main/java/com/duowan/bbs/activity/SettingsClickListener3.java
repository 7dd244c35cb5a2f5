package com.duowan.bbs.activity;

/** ThreadList's side menu: opens the settings, whose RESULT_OK makes the list read them again. */
class SettingsClickListener3 extends StartScreenListener {

    SettingsClickListener3(ThreadList list) {
        super(list, MoreActivity.class, 0);
    }
}
