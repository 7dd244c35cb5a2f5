/*
 * Feeds a RecyclerView of albums. Each row shows a cover decoded through Fresco from the album's
 * first picture file, the album name and its number of pictures. A tap reports the row's current
 * adapter position to the OnAlbumSelectListener, which can be set at any time; while it is null,
 * taps do nothing.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.AlbumItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;

/** The album list of the picture picker: each album's first picture, name and picture count. */
public class AlbumListAdapter extends RecyclerView.Adapter<AlbumListAdapter.AlbumViewHolder> {

    /**
     * The index is the adapter position, which equals the index into the albums list because this
     * adapter has no extra rows.
     */
    public interface OnAlbumSelectListener {
        void onAlbumSelected(int index);
    }

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<AlbumItem> albums;
    private OnAlbumSelectListener listener;

    public AlbumListAdapter(Context context, ArrayList<AlbumItem> albums) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.albums = albums;
    }

    public void setOnAlbumSelectListener(OnAlbumSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(inflater.inflate(R.layout.album_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final AlbumViewHolder holder, int position) {
        AlbumItem album = albums.get(position);
        holder.name.setText(album.getAlbumName());
        // The count is the size of the album's images list.
        holder.count.setText(String.valueOf(album.images.size()));
        if (album.getFirstImagePath() != null) {
            // The cover size is read again on every bind and given to Fresco as a resize hint, so
            // the photo is downsampled to about the cover size rather than decoded at full
            // resolution.
            int size = context.getResources().getDimensionPixelSize(R.dimen.album_cover_size);
            holder.cover.setController(Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.cover.getController())
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(album.getFirstImagePath())))
                            .setResizeOptions(new ResizeOptions(size, size))
                            .build())
                    .build());
        } else {
            // An album with no first picture clears the controller, so a recycled row does not
            // keep the cover of the album it showed before.
            holder.cover.setController(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read when the tap happens, not when the row is bound, so it
                    // stays right after items are inserted or removed.
                    listener.onAlbumSelected(holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Caches the row's three views so they are looked up only once per holder.
     */
    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;
        TextView name, count;

        AlbumViewHolder(View view) {
            super(view);
            cover = (SimpleDraweeView) view.findViewById(R.id.iv_album_cover);
            name = (TextView) view.findViewById(R.id.tv_album_name);
            count = (TextView) view.findViewById(R.id.tv_album_count);
        }
    }
}
