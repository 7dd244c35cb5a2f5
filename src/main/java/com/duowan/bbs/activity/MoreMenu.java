/*
 * Each show builds a new PopupWindow with two rows that report ids 1 and 2. dismiss closes the
 * last window shown and does nothing before the first show.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.bbs.R;

/**
 * The thread screen's "more" menu, dropped down from its button: item 1 switches the order of
 * the posts (to newest first while they are in normal order, back otherwise), item 2 shares the
 * thread. Taps are reported by the item's id; the listener closes the menu.
 */
public class MoreMenu {

    public interface MoreMenuListener {
        void onItemClick(int id);
    }

    private final Activity activity;
    /**
     * Used only to pick the text of item 1.
     */
    private final boolean normalOrder;
    private final MoreMenuListener listener;
    private final PopupWindow.OnDismissListener dismissListener;

    /**
     * Null until show; replaced on each show, so dismiss reaches only the latest window.
     */
    private PopupWindow popupWindow;

    public MoreMenu(Activity activity, boolean normalOrder, MoreMenuListener listener,
                    PopupWindow.OnDismissListener dismissListener) {
        this.activity = activity;
        this.normalOrder = normalOrder;
        this.listener = listener;
        this.dismissListener = dismissListener;
    }

    public void show(View anchor) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout list = (LinearLayout) inflater.inflate(R.layout.thread_popup_menu, null, false);
        // The true makes the window focusable, so it takes touches and the back key.
        popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The ids are fixed here; the listener tells the items apart only by 1 and 2.
        addItem(inflater, list, 1, normalOrder ? R.string.thread_more_reverse_order : R.string.thread_more_normal_order);
        addItem(inflater, list, 2, R.string.thread_more_share);
        // A transparent background together with outside touchable lets a tap outside close the
        // popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        // The caller's dismiss listener runs however the window closes: outside tap, back, or
        // dismiss().
        popupWindow.setOnDismissListener(dismissListener);
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void addItem(LayoutInflater inflater, LinearLayout list, final int id, int textRes) {
        TextView item = (TextView) inflater.inflate(R.layout.thread_popup_menu_item, list, false);
        item.setText(textRes);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup does not close itself here; the listener has to call dismiss.
                listener.onItemClick(id);
            }
        });
        list.addView(item);
    }
}
