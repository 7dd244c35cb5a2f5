package com.duowan.bbs.activity;

import android.widget.PopupWindow;

/** When ThreadList's type popup closes, the title's arrow points down again. */
class PopupDismissListener implements PopupWindow.OnDismissListener {

    private final ThreadList list;

    PopupDismissListener(ThreadList list) {
        this.list = list;
    }

    @Override
    public void onDismiss() {
        list.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.duowan.bbs.R.drawable.title_arrow_down, 0);
    }
}
