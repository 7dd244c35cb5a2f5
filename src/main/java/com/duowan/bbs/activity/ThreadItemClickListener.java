package com.duowan.bbs.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.duowan.bbs.bean.ThreadItem;

/** A tap on a ThreadList row opens its thread (the header row opens nothing). */
class ThreadItemClickListener implements AdapterView.OnItemClickListener {

    private final ThreadList list;

    ThreadItemClickListener(ThreadList list) {
        this.list = list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof ThreadItem) {
            list.startActivity(new Intent(list, ThreadView.class).putExtra("tid", ((ThreadItem) item).getId()));
        }
    }
}
