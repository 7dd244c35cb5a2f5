/*
 * Drives a RecyclerView grid where position 0 is always the camera tile and position n shows
 * album.images[n-1]. The item count is therefore one more than the album size, and 1 when there is
 * no album. setAlbum and setSelectedImages swap the data and redraw every row. The selected list
 * is held by reference, so check-box toggles change the caller's list directly and then report
 * through onSelectChanged. Every tile, the camera included, passes taps to onItemClick with its
 * current adapter position.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.AlbumItem;
import com.duowan.bbs.comm.ImageItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;

/**
 * The picture grid of the picture picker: the camera tile at position 0, then the album's
 * pictures. In edit mode each picture has a check box that adds it to, or takes it from, the
 * selected list the picker shares with this adapter (at most 10 pictures). A tap on a tile itself
 * goes to the listener.
 */
public class PicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The cap on the selected list, checked before each add.
     */
    private static final int MAX_PIC_COUNT = 10;

    public interface OnPicSelectListener {
        void onSelectChanged(boolean selected, ImageItem item);

        void onItemClick(int position);
    }

    private Context context;
    private LayoutInflater inflater;
    /**
     * Owned by the picker and changed in place here; it is replaced only through
     * setSelectedImages.
     */
    private ArrayList<ImageItem> selectedImages;
    /**
     * Fixed at construction. When false, the check boxes are hidden and selection cannot change
     * from this adapter.
     */
    private boolean editMode;
    /**
     * Null until setAlbum, and then only the camera tile is shown.
     */
    private AlbumItem album;
    /**
     * Optional; every call to it is guarded against null.
     */
    private OnPicSelectListener listener;

    public PicListAdapter(Context context, ArrayList<ImageItem> selectedImages, boolean editMode) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.selectedImages = selectedImages;
        this.editMode = editMode;
    }

    public void setOnPicSelectListener(OnPicSelectListener listener) {
        this.listener = listener;
    }

    public void setAlbum(AlbumItem album) {
        this.album = album;
        notifyDataSetChanged();
    }

    public void setSelectedImages(ArrayList<ImageItem> selectedImages) {
        this.selectedImages = selectedImages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // An album of 5 images gives 6 items: the camera tile plus 5 pictures.
        return 1 + (album == null ? 0 : album.images.size());
    }

    // 0: camera tile, 1: picture
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // The camera tile has nothing to bind, so an anonymous subclass of the abstract
            // ViewHolder is enough.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.select_pic_camera_item, parent, false)) {
            };
        }
        return new PicViewHolder(inflater.inflate(R.layout.select_pic_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Set before the type check, so the camera tile gets it too. getAdapterPosition is read at
        // tap time, so it reflects moves made after binding.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
        if (getItemViewType(position) == 0) {
            return;
        }
        PicViewHolder picHolder = (PicViewHolder) holder;
        // Shifted by one for the camera tile: position 1 shows images[0].
        final ImageItem item = album.images.get(position - 1);
        // Decoding is requested at the tile's pixel size, so large photos are scaled down to a
        // size by size square before display.
        int size = context.getResources().getDimensionPixelSize(R.dimen.select_pic_item_size);
        picHolder.pic.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(picHolder.pic.getController())
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(item.path)))
                        .setResizeOptions(new ResizeOptions(size, size))
                        .build())
                .build());
        if (editMode) {
            picHolder.check.setVisibility(View.VISIBLE);
            // Membership goes through ArrayList.contains, which compares with ImageItem's equals.
            picHolder.check.setSelected(selectedImages.contains(item));
            picHolder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing is always allowed, but adding only below the cap. With 10 already
                    // selected, an unchecked picture shows the toast and stays unchecked.
                    if (selectedImages.contains(item)) {
                        selectedImages.remove(item);
                        v.setSelected(false);
                        if (listener != null) {
                            listener.onSelectChanged(false, item);
                        }
                    } else if (selectedImages.size() >= MAX_PIC_COUNT) {
                        Toast.makeText(context, "最多选择10张", Toast.LENGTH_SHORT).show();
                    } else {
                        selectedImages.add(item);
                        v.setSelected(true);
                        if (listener != null) {
                            listener.onSelectChanged(true, item);
                        }
                    }
                }
            });
        } else {
            // Hidden on every bind outside edit mode, so a recycled holder never shows a check
            // box.
            picHolder.check.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the picture and check views for each grid tile.
     */
    private static class PicViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView pic;
        ImageView check;

        PicViewHolder(View view) {
            super(view);
            pic = (SimpleDraweeView) view.findViewById(R.id.iv_pic);
            check = (ImageView) view.findViewById(R.id.iv_check);
        }
    }
}
