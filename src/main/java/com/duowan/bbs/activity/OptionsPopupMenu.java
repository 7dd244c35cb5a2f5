/*
 * Each show builds a new focusable PopupWindow with one row per item, in array order, and centres
 * it over the activity. The window lives only inside show, so only a row tap or an outside touch
 * closes it; an empty array shows an empty window.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.bbs.R;

/**
 * A list of options in the middle of the screen. A tap on an option closes it and reports the
 * option's index; a tap outside closes it.
 */
public class OptionsPopupMenu {

    public interface OnOptionClickListener {
        void onOptionClick(int index);
    }

    private final Context context;
    private final String[] items;
    private final OnOptionClickListener listener;
    private final PopupWindow.OnDismissListener dismissListener;

    /** context must be the Activity the menu shows over. */
    public OptionsPopupMenu(Context context, String[] items, OnOptionClickListener listener,
                            PopupWindow.OnDismissListener dismissListener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.dismissListener = dismissListener;
    }

    public void show() {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout list = (LinearLayout) inflater.inflate(R.layout.thread_popup_menu, null, false);
        final PopupWindow popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // i is copied to a final local so each row reports its own position, e.g. the third item
        // reports 2.
        for (int i = 0; i < items.length; i++) {
            TextView item = (TextView) inflater.inflate(R.layout.thread_popup_menu_item, list, false);
            item.setText(items[i]);
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissed before the callback, so the dismiss listener runs before
                    // onOptionClick.
                    popupWindow.dismiss();
                    // With a null listener, a tap still closes the menu.
                    if (listener != null) {
                        listener.onOptionClick(index);
                    }
                }
            });
            list.addView(item);
        }
        // The transparent background together with outside touchable lets a tap outside close the
        // window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(dismissListener);
        // Gravity.CENTER with zero offsets places the window in the middle of the activity's
        // window.
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
