/*
 * Supplies FooterListAdapter with the item part of its rows. onCreateItemHolder inflates a news
 * row and caches its three views, and onBindItem fills them from one NewsItem. The footer row, the
 * list and the click listener are passed to the base class through the constructor and handled
 * there.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.ForumDisplayNewsVar;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * A forum's news articles (picture, title, date), and after them a footer row while they load or
 * a text is set. The list is the caller's own: it changes it and notifies.
 */
public class NewsListAdapter extends FooterListAdapter<ForumDisplayNewsVar.NewsItem> {

    /**
     * Declares no methods of its own and only narrows the listener type for this list.
     */
    public interface NewsClickListener extends ItemClickListener {
    }

    /**
     * Looks up the picture, title and date views once per inflated row.
     */
    static class NewsHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView pic;
        final TextView title;
        final TextView dateline;

        NewsHolder(View view) {
            super(view);
            pic = (SimpleDraweeView) view.findViewById(R.id.attention_news_pic);
            title = (TextView) view.findViewById(R.id.attention_news_title);
            dateline = (TextView) view.findViewById(R.id.attention_news_dateline);
        }
    }

    public NewsListAdapter(Context context, ArrayList<ForumDisplayNewsVar.NewsItem> newsItems,
                           NewsClickListener listener) {
        super(context, newsItems, listener);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        return new NewsHolder(inflater.inflate(R.layout.attention_news_item, parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, ForumDisplayNewsVar.NewsItem news) {
        NewsHolder item = (NewsHolder) holder;
        // A null pic sets a null URI, which clears the picture a recycled row showed. Any other
        // value is parsed as a URI.
        item.pic.setImageURI(news.pic == null ? null : Uri.parse(news.pic));
        item.title.setText(news.title);
        // The date is shown as the text the item carries, without formatting.
        item.dateline.setText(news.dateline);
    }
}
