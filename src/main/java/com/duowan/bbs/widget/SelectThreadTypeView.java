/*
 * Shows a forum's thread types as a three-column grid backed by two parallel lists of ids and
 * names, which setTypes supplies. The adapter reads those lists and the chosen index straight from
 * the outer view, so a tap updates the index, redraws every cell and reports the chosen type.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;

import java.util.ArrayList;

/**
 * The thread type panel of the composer: the forum's thread types in a grid, the chosen one
 * marked. Tapping a type chooses it and tells the listener its id and name.
 */
public class SelectThreadTypeView extends RecyclerView {

    public interface SelectTypeListener {
        void onTypeSelected(int typeId, String name);
    }

    /**
     * keys and values are paired by index, and each key must parse as an int for the tap to report
     * it.
     */
    private ArrayList<String> keys = new ArrayList<String>();
    private ArrayList<String> values = new ArrayList<String>();
    /**
     * -1 means no type is chosen, so no cell is marked and refresh does not scroll.
     */
    private int selectedIndex = -1;
    private SelectTypeListener listener;
    private TypeAdapter adapter;

    public SelectThreadTypeView(Context context) {
        super(context);
        init(context);
    }

    public SelectThreadTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setLayoutManager(new GridLayoutManager(context, 3));
        adapter = new TypeAdapter();
        setAdapter(adapter);
    }

    public void setOnSelectTypeListener(SelectTypeListener listener) {
        this.listener = listener;
    }

    /** keys are the type ids and values their names, index for index; selectedIndex is the chosen one. */
    public void setTypes(ArrayList<String> keys, ArrayList<String> values, int selectedIndex) {
        // The lists are kept as passed rather than copied, so later changes by the caller reach
        // the grid after the next redraw.
        this.keys = keys;
        this.values = values;
        this.selectedIndex = selectedIndex;
        adapter.notifyDataSetChanged();
    }

    /** Shows the types again, scrolled to the chosen one. */
    public void refresh() {
        adapter.notifyDataSetChanged();
        if (selectedIndex >= 0) {
            scrollToPosition(selectedIndex);
        }
    }

    private class TypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // The count comes from keys, so values must be at least as long, or binding fails.
            return keys.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, so an empty anonymous subclass is enough to hold the
            // inflated cell.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.select_thread_type_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            TextView typeView = (TextView) holder.itemView.findViewById(R.id.tv_type);
            typeView.setText(values.get(position));
            // The chosen cell gets the selected state and its own background and text colours;
            // every other cell is reset, because recycled cells keep their old styling.
            typeView.setSelected(position == selectedIndex);
            typeView.setBackgroundResource(position == selectedIndex
                    ? R.color.select_thread_type_selected_bg : R.color.select_thread_type_bg);
            typeView.setTextColor(getResources().getColor(position == selectedIndex
                    ? R.color.select_thread_type_selected_text : R.color.select_thread_type_text));
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, not captured at bind time, so it
                    // reflects where the cell is then.
                    int index = holder.getAdapterPosition();
                    selectedIndex = index;
                    // Redrawing every cell clears the mark from the previously chosen type.
                    notifyDataSetChanged();
                    if (listener != null) {
                        // The id string is turned into an int here, and a key that isn't a number
                        // throws NumberFormatException.
                        listener.onTypeSelected(Integer.parseInt(keys.get(index)), values.get(index));
                    }
                }
            });
        }
    }
}
