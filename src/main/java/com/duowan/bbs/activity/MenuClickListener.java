package com.duowan.bbs.activity;

import android.view.View;

/** ThreadList's menu button: opens or closes the side menu. */
class MenuClickListener implements View.OnClickListener {

    private final ThreadList list;

    MenuClickListener(ThreadList list) {
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        list.slidingMenu.toggle();
    }
}
