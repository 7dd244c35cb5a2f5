/*
 * Builds a one-item drop-down popup under a post's anchor view. isOwner decides both the item's
 * label and which callback fires. Each show() inflates a fresh popup, and a tap dismisses it
 * before calling the listener, so the dismiss listener runs first.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.bbs.R;

/**
 * The actions on a post, dropped down from its "more" button: edit, for the post's author, or
 * report, for anyone else. A tap on the action closes the menu and reports it.
 */
public class ThreadActionMenu {

    /**
     * Callbacks for the single action. onEdit fires only when the menu was built for the post's
     * owner, and onReport fires otherwise.
     */
    public interface OnActionListener {
        void onEdit();

        void onReport();
    }

    private final Context context;
    private final boolean isOwner;
    private final OnActionListener listener;
    private final PopupWindow.OnDismissListener dismissListener;

    public ThreadActionMenu(Context context, boolean isOwner, OnActionListener listener,
                            PopupWindow.OnDismissListener dismissListener) {
        this.context = context;
        this.isOwner = isOwner;
        this.listener = listener;
        this.dismissListener = dismissListener;
    }

    public void show(View anchor) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout list = (LinearLayout) inflater.inflate(R.layout.thread_popup_menu, null, false);
        // The last argument makes the popup focusable, so it takes touch and key input while
        // shown.
        final PopupWindow popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView item = (TextView) inflater.inflate(R.layout.thread_popup_menu_item, list, false);
        // There is exactly one item: edit for the owner, report for everyone else.
        item.setText(isOwner ? R.string.thread_action_edit : R.string.thread_action_report);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the callback, so the dismiss listener has already
                // run when onEdit or onReport starts.
                popupWindow.dismiss();
                if (isOwner) {
                    listener.onEdit();
                } else {
                    listener.onReport();
                }
            }
        });
        list.addView(item);
        // ColorDrawable(0) is a transparent background. Together with setOutsideTouchable, it lets
        // a touch outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        // dismissListener runs on every dismissal, whether from the item tap or from an outside
        // touch.
        popupWindow.setOnDismissListener(dismissListener);
        popupWindow.showAsDropDown(anchor);
    }
}
