/*
 * FooterListAdapter places the items and the trailing footer. This class builds a video row and
 * fills its still and title. The list and listener belong to the base class.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.ForumDisplayVideosVar;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * A forum's videos (still and title), and after them a footer row while they load or a text is
 * set. The list is the caller's own: it changes it and notifies.
 */
public class VideoListAdapter extends FooterListAdapter<ForumDisplayVideosVar.VideosItem> {

    public interface VideoClickListener extends ItemClickListener {
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView cover;
        final TextView title;

        VideoHolder(View view) {
            super(view);
            // Both views are found once per inflated row.
            cover = (SimpleDraweeView) view.findViewById(R.id.attention_video_cover);
            title = (TextView) view.findViewById(R.id.attention_video_title);
        }
    }

    public VideoListAdapter(Context context, ArrayList<ForumDisplayVideosVar.VideosItem> videoItems,
                            VideoClickListener listener) {
        super(context, videoItems, listener);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent) {
        return new VideoHolder(inflater.inflate(R.layout.attention_video_item, parent, false));
    }

    @Override
    protected void onBindItem(RecyclerView.ViewHolder holder, ForumDisplayVideosVar.VideosItem video) {
        VideoHolder item = (VideoHolder) holder;
        // A null cover clears the image instead of calling Uri.parse on null, so a reused row does
        // not keep the previous video's still.
        item.cover.setImageURI(video.cover == null ? null : Uri.parse(video.cover));
        item.title.setText(video.title);
    }
}
