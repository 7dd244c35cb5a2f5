/*
 * Uses the platform's single-choice row, whose text comes from each type's toString. getView
 * checks the row whose type id equals the id given at construction and unchecks every other row.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.duowan.bbs.bean.ThreadType;

import java.util.List;

/** The thread types of the older forum list's popup; the type shown now is checked. */
public class TypeListAdapter extends ArrayAdapter<ThreadType> {

    /**
     * If no type in the list has this id, no row is checked.
     */
    private final int selectedTypeId;

    public TypeListAdapter(Context context, List<ThreadType> types, int selectedTypeId) {
        super(context, android.R.layout.simple_list_item_single_choice, types);
        this.selectedTypeId = selectedTypeId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ((android.widget.Checkable) row).setChecked(getItem(position).getId() == selectedTypeId);
        return row;
    }
}
