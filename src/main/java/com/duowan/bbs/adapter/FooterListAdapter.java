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
 * Item rows, and after them a footer row while a page loads or a text is set. The list is the
 * caller's own: it changes it and notifies. Subclasses make and bind the item rows; a click on one
 * goes to the listener with its position.
 */
public abstract class FooterListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** What the subclasses' click listener interfaces extend. */
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    static class FooterHolder extends RecyclerView.ViewHolder {
        final View progress;
        final TextView text;

        FooterHolder(View view) {
            super(view);
            progress = view.findViewById(R.id.attention_list_footer_progress);
            text = (TextView) view.findViewById(R.id.attention_list_footer_text);
        }
    }

    protected final Context context;
    protected final LayoutInflater inflater;
    private final ArrayList<T> items;
    private final ItemClickListener listener;

    private boolean loading;
    private String footerText;

    protected FooterListAdapter(Context context, ArrayList<T> items, ItemClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    /** Inflates an item row and makes its holder. */
    protected abstract RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent);

    /** Shows the item in a holder from onCreateItemHolder. */
    protected abstract void onBindItem(RecyclerView.ViewHolder holder, T item);

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * The footer shows a spinner while loading, and the text (or "loading" while loading without
     * one); with neither it goes away.
     */
    public void setLoading(boolean loading, String text) {
        boolean hadFooter = hasFooter();
        this.loading = loading;
        this.footerText = text;
        if (hadFooter && !hasFooter()) {
            notifyItemRemoved(items.size());
        } else if (!hadFooter && hasFooter()) {
            notifyItemInserted(items.size());
        } else if (hasFooter()) {
            notifyItemChanged(items.size());
        }
    }

    private boolean hasFooter() {
        return loading || footerText != null;
    }

    @Override
    public int getItemCount() {
        return items.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            return new FooterHolder(inflater.inflate(R.layout.attention_list_footer, parent, false));
        }
        final RecyclerView.ViewHolder holder = onCreateItemHolder(parent);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FooterHolder) {
            FooterHolder footer = (FooterHolder) holder;
            footer.progress.setVisibility(loading ? View.VISIBLE : View.GONE);
            footer.text.setText(footerText != null ? footerText : context.getString(R.string.loading));
            return;
        }
        onBindItem(holder, items.get(position));
    }
}
