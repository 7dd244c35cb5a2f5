/*
 * Builds a full-screen dropdown popup that lists groups of tags, each laid out as a grid with a
 * fixed number of columns. Tapping a tag only reports it to the listener; highlighting comes from
 * the set of selected keys. Each show() call dismisses any open popup and rebuilds the whole
 * content view, but it reuses the same PopupWindow. All real cells are collected in cellViews, so
 * updateSelection() can mark each one selected when its tag key is in selectedTags.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.duowan.bbs.R;

import java.util.ArrayList;
import java.util.HashSet;

public class FilterPopup {

    public interface OnTagClickListener {
        void onTagClick(FilterTag tag);
    }

    /**
     * The key is matched against selectedTags to decide highlighting, and the label is the text
     * shown in the cell.
     */
    public static class FilterTag {
        public final String key;
        public final String label;

        public FilterTag(String key, String label) {
            this.key = key;
            this.label = label;
        }
    }

    public static class FilterGroup {
        public String title;
        public ArrayList<FilterTag> tags;
    }

    private final Context context;
    /**
     * This is the number of cells per row and must be above zero, because addGroupRows takes the
     * tag index modulo it.
     */
    private final int columns;
    private final ArrayList<FilterGroup> groups;
    private final OnTagClickListener tagClickListener;
    private final PopupWindow.OnDismissListener dismissListener;

    private PopupWindow popupWindow;

    /**
     * Holds only the real tag cells from the latest show(), not the invisible fillers. It stays
     * null until the first show().
     */
    private ArrayList<TextView> cellViews;
    private HashSet<String> selectedTags;

    public FilterPopup(Context context, int columns, ArrayList<FilterGroup> groups, HashSet<String> selectedTags,
                       OnTagClickListener tagClickListener, PopupWindow.OnDismissListener dismissListener) {
        this.context = context;
        this.columns = columns;
        this.groups = groups;
        // The set is kept as given, so later changes the caller makes to it take effect on the
        // next updateSelection().
        this.selectedTags = selectedTags;
        this.tagClickListener = tagClickListener;
        this.dismissListener = dismissListener;
    }

    /**
     * Before the first show() there are no cells yet, so this only stores the set, and show()
     * applies it later.
     */
    public void setSelectedTags(HashSet<String> tags) {
        this.selectedTags = tags;
        updateSelection();
    }

    public void show(View parent) {
        // Closing the current popup first means a repeated call replaces it instead of stacking a
        // second one. This may fire dismissListener.
        dismiss();

        // With no groups nothing is shown, but any earlier popup has already been dismissed above.
        if (groups == null || groups.size() == 0) {
            return;
        }

        LayoutInflater li = LayoutInflater.from(context);
        View contentView = li.inflate(R.layout.attention_popup_filter, null, false);
        // A tap outside the panel (on the surrounding content view) closes the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        LinearLayout ll = (LinearLayout) contentView.findViewById(R.id.attention_popup_filter);
        // A no-op listener makes the panel consume its own taps, so taps in its blank space do not
        // close the popup.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });
        // The list is reset here so cells from an earlier show() are dropped.
        cellViews = new ArrayList<>();
        for (FilterGroup group : groups) {
            View view = li.inflate(R.layout.attention_popup_filter_group, ll, false);
            ll.addView(view);

            TextView title = (TextView) view.findViewById(R.id.attention_popup_filter_group_name);
            TableLayout tl = (TableLayout) view.findViewById(R.id.attention_popup_filter_group_table);
            title.setText(group.title);
            addGroupRows(li, tl, group);
        }

        // The window is created and configured only once and then reused; only its content view
        // changes on later calls.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
            popupWindow.setFocusable(true);
            popupWindow.setOnDismissListener(dismissListener);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        popupWindow.setContentView(contentView);
        popupWindow.showAsDropDown(parent);
        // Selection is applied after the new cells exist.
        updateSelection();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * The view's tag is the FilterTag set in addGroupRows. This listener does not toggle
     * selection; the caller must call setSelectedTags to change highlighting.
     */
    private View.OnClickListener cellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (tagClickListener != null) {
                tagClickListener.onTagClick((FilterTag) view.getTag());
            }
        }
    };

    /**
     * A new row starts each time the index reaches a multiple of columns. For example, with
     * columns = 3 and 4 tags, rows start at i = 0 and i = 3, and the second row gets two invisible
     * fillers (i = 4, 5) so the loop stops at i = 6. With no tags, no row is made and no filler is
     * added.
     */
    private void addGroupRows(LayoutInflater li, TableLayout tl, FilterGroup group) {
        TableRow row = null;
        int rowPaddingTop = context.getResources().getDimensionPixelOffset(R.dimen.attention_popup_filter_table_row_padding_top);
        int i = 0;
        for (FilterTag tag : group.tags) {
            if (i % columns == 0) {
                row = new TableRow(context);
                row.setPadding(0, rowPaddingTop, 0, 0);
                tl.addView(row);
            }
            TextView cell = (TextView) li.inflate(
                    R.layout.attention_popup_filter_group_table_cell,
                    row, false);
            cell.setText(tag.label);
            cell.setTag(tag);
            cell.setOnClickListener(cellClickListener);

            row.addView(cell);

            cellViews.add(cell);
            i++;
        }
        //补充TextView，使得每行的TextView数量一致
        while (i % columns != 0) {
            View view = li.inflate(R.layout.attention_popup_filter_group_table_cell,
                    row, false);
            // INVISIBLE keeps the cell's space, so cell widths line up across rows. Fillers have
            // no FilterTag and are not in cellViews, which keeps updateSelection from reading a
            // null tag.
            view.setVisibility(View.INVISIBLE);
            row.addView(view);
            i++;
        }
    }

    private void updateSelection() {
        if (cellViews != null) {
            for (TextView cellView : cellViews) {
                FilterTag tag = (FilterTag) cellView.getTag();
                // A null set means no cell is selected.
                boolean selected = selectedTags != null && selectedTags.contains(tag.key);
                cellView.setSelected(selected);
            }
        }
    }
}
