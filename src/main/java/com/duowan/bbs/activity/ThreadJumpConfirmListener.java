/*
 * Confirm in ThreadView's page-jump dialog: parses the typed page, checks it against 1..maxPage
 * and loads that page.
 */
package com.duowan.bbs.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.duowan.bbs.util.UiHelper;

/** ThreadView's jump dialog: a page from 1 to the last loads. */
class ThreadJumpConfirmListener implements DialogInterface.OnClickListener {

    private final ThreadView view;
    private final EditText pageInput;

    ThreadJumpConfirmListener(ThreadView view, EditText pageInput, View dialogView) {
        this.view = view;
        this.pageInput = pageInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int page;
        try {
            page = Integer.parseInt(pageInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            // Text that is not a number becomes 0, which fails the range check below and shows the
            // toast.
            page = 0;
        }
        // With maxPage 5, "7" or "0" gives the toast while "3" loads page 3.
        if (page < 1 || page > view.maxPage) {
            UiHelper.showToast(view, "页码应在1到" + view.maxPage + "之间");
            return;
        }
        // Both page fields are set before loading, so they already name the requested page when
        // loadThread runs.
        view.selectedPage = page;
        view.currentPage = page;
        view.loadThread(view.currentThreadId, view.loadHandler, page, 0, false);
    }
}
