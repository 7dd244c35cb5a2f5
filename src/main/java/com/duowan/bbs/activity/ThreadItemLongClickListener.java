/*
 * Opens the reply, quote, copy and comments dialog on a long press of a post row in ThreadView. It
 * records which post was pressed for ThreadItemsDialogListener.
 */
package com.duowan.bbs.activity;

import android.view.View;
import android.widget.AdapterView;

/** A long press on a post of ThreadView offers reply, quote, copy and comments. */
class ThreadItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private final ThreadView view;

    ThreadItemLongClickListener(ThreadView view) {
        this.view = view;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        // Header rows shift list positions. With 1 header, position 3 maps to postList index 2.
        view.selectedIndex = position - view.listView.getHeaderViewsCount();
        // Headers and footers fall outside postList. Returning false leaves the press unconsumed,
        // and no dialog opens.
        if (view.selectedIndex < 0 || view.selectedIndex >= view.postList.size()) {
            return false;
        }
        // The label order must match the which values 0 to 3 that ThreadItemsDialogListener
        // switches on.
        view.showItemsDialog(new CharSequence[]{"回复", "引用", "复制", "点评"});
        return true;
    }
}
