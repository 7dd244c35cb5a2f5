package com.duowan.bbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.duowan.bbs.R;

/**
 * The bar over a forum's thread list. Tabs 1 all threads, 2 24h hot, 3 videos and 4 news pick the
 * list (one is selected); 5 sub forums and 6 more filters open a picker, and show as selected while
 * it is open. Taps are reported to the listener; the selection changes only through the setters.
 */
public class AttentionFilterView extends LinearLayout {

    public interface FilterListener {
        void onTabSelected(int tab);
    }

    /** Indexed by tab - 1. */
    private final View[] tabs = new View[6];
    private FilterListener listener;

    public AttentionFilterView(Context context) {
        this(context, null);
    }

    public AttentionFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.attention_filter_view, this);
        tabs[0] = findViewById(R.id.attention_filter_all);
        tabs[1] = findViewById(R.id.attention_filter_hot);
        tabs[2] = findViewById(R.id.attention_filter_videos);
        tabs[3] = findViewById(R.id.attention_filter_news);
        tabs[4] = findViewById(R.id.attention_filter_sub_forum);
        tabs[5] = findViewById(R.id.attention_filter_more);
        for (int i = 0; i < tabs.length; i++) {
            final int tab = i + 1;
            tabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTabSelected(tab);
                    }
                }
            });
        }
    }

    public void setListener(FilterListener listener) {
        this.listener = listener;
    }

    public void setTabVisible(int tab, boolean visible) {
        tabs[tab - 1].setVisibility(visible ? VISIBLE : GONE);
    }

    /** Marks one of the list tabs 1 to 4. */
    public void setSelectedTab(int tab) {
        for (int i = 0; i < 4; i++) {
            tabs[i].setSelected(i == tab - 1);
        }
    }

    public void setSubForumSelected(boolean selected) {
        tabs[4].setSelected(selected);
    }

    public void setMoreSelected(boolean selected) {
        tabs[5].setSelected(selected);
    }
}
