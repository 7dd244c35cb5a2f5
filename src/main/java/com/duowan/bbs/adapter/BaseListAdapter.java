package com.duowan.bbs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;

import java.util.ArrayList;

/**
 * The list adapter under BaseRecyclerViewFragment. Rows run: header rows, one per item of the
 * list the fragment hands over (the same ArrayList, which the fragment also edits), then one
 * footer row. The base owns view type 0: the footer row, which shows "loading more" while the
 * fragment loads the next page and is empty otherwise, and, while older items exist (chat lists,
 * setHasMore), one header row that does the same for older items. Subclasses add their own rows
 * and types and hand type 0 back to this class.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Hears taps and long presses on the item rows: the adapter position and the item. */
    public interface ItemListener<T> {
        void onItemClick(int position, T item);

        void onItemLongClick(int position, T item);
    }

    protected Context context;
    protected LayoutInflater inflater;

    private ArrayList<T> items;

    /** Older items exist; the loading header row is shown. */
    private boolean hasMore;
    private boolean headerLoading;
    private String headerText;
    private boolean footerLoading;
    private String footerText;
    private ItemListener<T> itemListener;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /** The rows that bindItemClicks binds report to the listener. */
    public BaseListAdapter(Context context, ItemListener<T> itemListener) {
        this(context);
        this.itemListener = itemListener;
    }

    /** Shows the given list (null shows none); the adapter keeps the list itself, not a copy. */
    public void setItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /** The item of an adapter position past the header rows. */
    public T getItem(int position) {
        return items.get(position - getHeaderCount());
    }

    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    /** The rows before the items: the loading header row while older items exist. */
    public int getHeaderCount() {
        return hasMore ? 1 : 0;
    }

    public boolean isHeader(int position) {
        return position < getHeaderCount();
    }

    /** The row after the items. */
    public boolean isFooter(int position) {
        return position >= getHeaderCount() + getDataCount();
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getDataCount() + 1;
    }

    /** Whether older items exist, which shows or drops the loading header row. */
    public void setHasMore(boolean hasMore) {
        if (this.hasMore != hasMore) {
            this.hasMore = hasMore;
            notifyDataSetChanged();
        }
    }

    /** Shows text with a spinner in the loading header row, or empties it. */
    public void setHeaderLoading(boolean loading, String text) {
        headerLoading = loading;
        headerText = text;
        if (hasMore) {
            notifyItemChanged(0);
        }
    }

    /** Shows text with a spinner in the footer row, or empties it. */
    public void setFooterLoading(boolean loading, String text) {
        footerLoading = loading;
        footerText = text;
        notifyItemChanged(getItemCount() - 1);
    }

    /** 0: the base's loading rows, 1: an item row. */
    @Override
    public int getItemViewType(int position) {
        return isHeader(position) || isFooter(position) ? 0 : 1;
    }

    /**
     * The row reports taps and long presses of the item at the position to the item listener. The
     * position is the row's tag, rewritten on every bind, so it stays right when views are recycled
     * and one listener pair serves every row.
     */
    protected void bindItemClicks(View row, int position) {
        row.setTag(position);
        row.setOnClickListener(itemClickListener);
        row.setOnLongClickListener(itemLongClickListener);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag();
            if (itemListener != null) {
                itemListener.onItemClick(pos, getItem(pos));
            }
        }
    };

    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int pos = (int) v.getTag();
            if (itemListener != null) {
                itemListener.onItemLongClick(pos, getItem(pos));
            }
            // Returning true consumes the long press, so no click fires after it.
            return true;
        }
    };

    /** Makes the loading row of view type 0. */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LoadingViewHolder(inflater.inflate(R.layout.list_loading_item, parent, false));
    }

    /** Binds a loading row: a header row shows the header's state, any other the footer's. */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LoadingViewHolder loadingHolder = (LoadingViewHolder) holder;
        boolean loading = isHeader(position) ? headerLoading : footerLoading;
        String text = isHeader(position) ? headerText : footerText;
        loadingHolder.loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        loadingHolder.textView.setText(text);
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public View loadingView;
        public TextView textView;

        public LoadingViewHolder(View view) {
            super(view);
            loadingView = view.findViewById(R.id.ll_list_loading);
            textView = (TextView) view.findViewById(R.id.tv_list_loading);
        }
    }
}
