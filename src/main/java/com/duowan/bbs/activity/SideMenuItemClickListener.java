package com.duowan.bbs.activity;

import android.view.View;
import android.widget.AdapterView;

import com.duowan.bbs.bean.ThreadType;

/** A tag in ThreadList's side menu: the list shows its threads from page 1 and the menu closes. */
class SideMenuItemClickListener implements AdapterView.OnItemClickListener {

    private final ThreadList list;

    SideMenuItemClickListener(ThreadList list) {
        this.list = list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        list.typeId = ((ThreadType) list.tagItems.get(position)).getId();
        list.slidingMenu.showContent();
        list.loadThreads(1, list.loadHandler, 1);
    }
}
