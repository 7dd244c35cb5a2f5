/*
 * Toggles ThreadView's menuOptionThreeChecked flag and shows or hides its check mark to match,
 * then closes the menu and reloads the thread from page 1.
 */
package com.duowan.bbs.activity;

import android.view.View;

/** ThreadView's menu: option three on or off, then page 1 loads. */
class ThreadMenuOptionThreeClickListener implements View.OnClickListener {

    private final ThreadView view;
    private final View check;

    ThreadMenuOptionThreeClickListener(ThreadView view, View check) {
        this.view = view;
        this.check = check;
    }

    @Override
    public void onClick(View v) {
        view.menuOptionThreeChecked = !view.menuOptionThreeChecked;
        // The mark is read from the flag just flipped, so the two always agree after a click.
        check.setVisibility(view.menuOptionThreeChecked ? View.VISIBLE : View.GONE);
        view.menuPopup.dismiss();
        view.loadThread(view.currentThreadId, view.loadHandler, 1, 0, false);
    }
}
