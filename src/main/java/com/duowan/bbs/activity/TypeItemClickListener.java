package com.duowan.bbs.activity;

import android.view.View;
import android.widget.AdapterView;

import com.duowan.bbs.bean.ThreadType;

/** A type picked in ThreadList's popup: the list shows that type's threads from page 1. */
class TypeItemClickListener implements AdapterView.OnItemClickListener {

    private final ThreadList list;

    TypeItemClickListener(ThreadList list) {
        this.list = list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        list.typeId = ((ThreadType) list.typeItems.get(position)).getId();
        list.typePopup.dismiss();
        list.loadThreads(1, list.loadHandler, 1);
    }
}
