/*
 * Builds a sideways-scrolling row of forum tiles. setItems discards the old tiles and inflates one
 * square_item per Item, filling in its icon, its name and its followed mark, and passes the tapped
 * Item to the listener given with that call.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/** One row of forum tiles (icon, name, followed mark) that scrolls sideways. */
public class SquareHorizontalGridView extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onItemClick(Item item);
    }

    public static class Item {
        public int id;
        public String icon;
        public String name;
        /** the signed-in user follows the forum */
        public boolean attended;
    }

    /**
     * A HorizontalScrollView holds one child, so all the tiles go into this row.
     */
    private final LinearLayout row;

    public SquareHorizontalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setItems(List<Item> items, final OnItemClickListener listener) {
        // Each call replaces every tile, so the row always shows exactly the last list given.
        row.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The listener is used without a null check, so a tile tapped after being given a null
        // listener throws.
        for (final Item item : items) {
            View tile = inflater.inflate(R.layout.square_item, row, false);
            ((SimpleDraweeView) tile.findViewById(R.id.square_item_icon)).setImageURI(
                    item.icon == null ? null : Uri.parse(item.icon));
            ((TextView) tile.findViewById(R.id.square_item_name)).setText(item.name);
            // The mark is hidden rather than left in place, so a tile shows it only for a followed
            // forum.
            tile.findViewById(R.id.square_item_attended).setVisibility(item.attended ? VISIBLE : GONE);
            tile.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the same Item object that was passed in, not a copy.
                    listener.onItemClick(item);
                }
            });
            row.addView(tile);
        }
    }
}
