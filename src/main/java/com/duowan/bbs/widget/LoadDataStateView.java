/*
 * Shows one child view for each load state, using integer codes that setState turns into
 * visibility. State 2 hides the whole view, so the content beneath shows. A tap on the error view
 * moves back to loading before asking the listener to retry, and a new view starts out in the
 * loading state.
 */
package com.duowan.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.duowan.bbs.R;

/**
 * Stands in for a list while it has no content to show: 1 loading, 2 content (this view hides),
 * 3 empty, 4 failed, where a tap retries.
 */
public class LoadDataStateView extends FrameLayout {

    public interface RetryListener {
        void onRetry();
    }

    private final View loadingView, emptyView, errorView;
    private RetryListener retryListener;
    private int loadDataState;

    public LoadDataStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.load_data_state_view, this);
        loadingView = findViewById(R.id.load_data_loading);
        emptyView = findViewById(R.id.load_data_empty);
        errorView = findViewById(R.id.load_data_error);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state changes before onRetry, so any state the listener sets, even at once,
                // is not overwritten; without a listener the tap does nothing.
                if (retryListener != null) {
                    setState(1);
                    retryListener.onRetry();
                }
            }
        });
        setState(1);
    }

    public void setOnRetryListener(RetryListener listener) {
        retryListener = listener;
    }

    public int getLoadDataState() {
        return loadDataState;
    }

    public void setState(int state) {
        loadDataState = state;
        // A code outside 1 to 4, other than 2, leaves this view visible with every child hidden.
        setVisibility(state == 2 ? GONE : VISIBLE);
        loadingView.setVisibility(state == 1 ? VISIBLE : GONE);
        emptyView.setVisibility(state == 3 ? VISIBLE : GONE);
        errorView.setVisibility(state == 4 ? VISIBLE : GONE);
    }
}
