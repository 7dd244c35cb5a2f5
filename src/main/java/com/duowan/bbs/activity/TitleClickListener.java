package com.duowan.bbs.activity;

import android.view.View;

/** ThreadList's title: shows the forum's thread types. */
class TitleClickListener implements View.OnClickListener {

    private final ThreadList list;

    TitleClickListener(ThreadList list) {
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        ThreadList.showTypePopup(list);
    }
}
