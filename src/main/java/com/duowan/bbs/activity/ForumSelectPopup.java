/*
 * show builds one row per item, tags each with its ForumItem and keeps the rows, so
 * updateSelection can highlight those whose fid equals selectedForumId. A tap on a row only calls
 * the listener; the caller moves the highlight with setSelectedForumId. The PopupWindow is created
 * on the first show and reused, with newly inflated content on each later show. dismiss does
 * nothing before the first show.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * A drop-down over the whole screen with the followed forums (icon, name, a mark when signed in
 * today), the selected one highlighted. Taps are reported to the listener; the highlight changes
 * only through setSelectedForumId. A tap outside the list closes it.
 */
public class ForumSelectPopup {

    /**
     * Called with the tapped row's item; the popup stays open and the highlight is unchanged.
     */
    public interface ForumSelectListener {
        void onForumSelected(ForumItem item);
    }

    /**
     * One row's data; fid is the key compared with the selected forum id.
     */
    public static class ForumItem {
        public final int fid;
        public final String name;
        public final String icon;
        public final boolean signed;

        public ForumItem(int fid, String name, String icon, boolean signed) {
            this.fid = fid;
            this.name = name;
            this.icon = icon;
            this.signed = signed;
        }
    }

    private final Context context;
    private final ArrayList<ForumItem> items;
    private final ForumSelectListener selectListener;
    private final PopupWindow.OnDismissListener dismissListener;

    private int selectedForumId;
    private PopupWindow popupWindow;
    /**
     * The rows from the latest show, in item order; null until the first show.
     */
    private ArrayList<View> rowViews;

    /** context must be the Activity the list shows over. */
    public ForumSelectPopup(Context context, ArrayList<ForumItem> items, int selectedForumId,
                            ForumSelectListener selectListener, PopupWindow.OnDismissListener dismissListener) {
        this.context = context;
        this.items = items;
        this.selectedForumId = selectedForumId;
        this.selectListener = selectListener;
        this.dismissListener = dismissListener;
    }

    /**
     * May be called before show: the id is kept and applied once rows exist.
     */
    public void setSelectedForumId(int fid) {
        selectedForumId = fid;
        updateSelection();
    }

    public void show() {
        // An open popup is closed first because the window is reused below; this also fires the
        // dismiss listener when it was showing.
        dismiss();

        LayoutInflater li = LayoutInflater.from(context);
        View contentView = li.inflate(R.layout.attention_popup_forum_select, null, false);
        // Rows take their own clicks, so only taps elsewhere on this full-screen root reach this
        // listener.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the dimmed area around the list closes the popup.
                popupWindow.dismiss();
            }
        });
        LinearLayout list = (LinearLayout) contentView.findViewById(R.id.attention_popup_forum_list);
        // A new list on each show; rows from an earlier show go away with their content view.
        rowViews = new ArrayList<>();
        for (final ForumItem item : items) {
            View row = li.inflate(R.layout.attention_popup_forum_select_item, list, false);
            SimpleDraweeView icon = (SimpleDraweeView) row.findViewById(R.id.attention_popup_forum_icon);
            // A missing icon URL clears the image instead of being parsed.
            icon.setImageURI(item.icon == null ? null : Uri.parse(item.icon));
            ((TextView) row.findViewById(R.id.attention_popup_forum_name)).setText(item.name);
            row.findViewById(R.id.attention_popup_forum_signed).setVisibility(item.signed ? View.VISIBLE : View.GONE);
            // The tag is how updateSelection later finds each row's fid.
            row.setTag(item);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener may be null; taps then do nothing.
                    if (selectListener != null) {
                        selectListener.onForumSelected(item);
                    }
                }
            });
            list.addView(row);
            rowViews.add(row);
        }

        // These settings are applied only when the window is first made, so the dismiss listener
        // given to the constructor stays for the popup's life.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
            popupWindow.setFocusable(true);
            popupWindow.setOnDismissListener(dismissListener);
        }
        popupWindow.setContentView(contentView);
        // The cast is why context must be an Activity; the popup is anchored at the top-left of
        // its decor view.
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT, 0, 0);
        // Runs after the rows exist, so the id from the constructor or setSelectedForumId is
        // applied now.
        updateSelection();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void updateSelection() {
        if (rowViews != null) {
            for (View row : rowViews) {
                // Every row whose fid matches is selected: duplicate fids all highlight, an
                // unknown id highlights none.
                row.setSelected(((ForumItem) row.getTag()).fid == selectedForumId);
            }
        }
    }
}
