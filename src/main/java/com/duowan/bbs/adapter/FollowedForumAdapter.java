/*
 * Shows the followed forums by name through OldRowAdapter's row. While the public editing flag is
 * set, each row is instead a new, inert checkbox, checked when the caller's selected set contains
 * the forum's fid.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.duowan.bbs.model.ThreadForum;

import java.util.List;
import java.util.Set;

/** The followed forums by name; while editing, each with a box checked when its fid is selected. */
public class FollowedForumAdapter extends OldRowAdapter {

    /**
     * Holds the caller's own raw Set of fids. contains is called with the boxed fid, so the set
     * must hold that same boxed type.
     */
    private final Set selected;
    /**
     * Read on every getView, so rows that are already shown change only when they are redrawn.
     */
    public boolean editing;

    public FollowedForumAdapter(Context context, List forums, Set selected) {
        super(context, forums);
        this.selected = selected;
    }

    @Override
    String label(Object item) {
        return ((ThreadForum) item).getName();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!editing) {
            return super.getView(position, convertView, parent);
        }
        ThreadForum forum = (ThreadForum) getItem(position);
        CheckBox box = new CheckBox(getContext());
        box.setText(forum.getName());
        box.setChecked(selected.contains(forum.getFid()));
        // The box neither toggles on a tap nor takes focus, so its state changes only through the
        // selected set and a redraw.
        box.setClickable(false);
        box.setFocusable(false);
        return box;
    }
}
