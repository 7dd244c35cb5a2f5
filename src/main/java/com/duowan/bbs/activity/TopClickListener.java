package com.duowan.bbs.activity;

import android.view.View;
import android.widget.ListView;

/** ThreadList's back-to-top button: scrolls the list to its first row. */
class TopClickListener implements View.OnClickListener {

    private final ThreadList list;

    TopClickListener(ThreadList list) {
        this.list = list;
    }

    @Override
    public void onClick(View v) {
        ((ListView) list.pullToRefreshList.getRefreshableView()).setSelection(0);
    }
}
