package com.duowan.bbs.widget;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bbs.R;
import com.duowan.bbs.activity.SelectPicActivity;
import com.duowan.bbs.comm.ImageItem;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;

/**
 * The picture panel of the composer: the pictures picked so far, each with a delete button, and,
 * while fewer than 10 are picked, an add tile that opens the picture picker (SelectPicActivity,
 * request 1001, in the activity this view is in). The host hands the picker's result back through
 * setSelectedPicList. A picture is a local path (starting with "/") or the address of a picture
 * already on the forum.
 */
public class AddPicView extends RecyclerView {

    private static final int MAX_PIC_COUNT = 10;

    public interface AddPicCallback {
        void onPicAdded(ImageItem item);

        void onPicRemoved(ImageItem item);

        void onPicCountChanged(int count);
    }

    private ArrayList<ImageItem> selectedPicList = new ArrayList<ImageItem>();
    private AddPicCallback callback;
    private PicAdapter adapter;

    public AddPicView(Context context) {
        super(context);
        init(context);
    }

    public AddPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setLayoutManager(new GridLayoutManager(context, 4));
        adapter = new PicAdapter();
        setAdapter(adapter);
    }

    public void setAddPicViewCallback(AddPicCallback callback) {
        this.callback = callback;
    }

    public ArrayList<ImageItem> getSelectedPicList() {
        return selectedPicList;
    }

    /**
     * Shows these pictures. The callback hears of each picture that left the panel and each that
     * came into it, then of the new count.
     */
    public void setSelectedPicList(ArrayList<ImageItem> list) {
        ArrayList<ImageItem> oldList = selectedPicList;
        selectedPicList = list != null ? list : new ArrayList<ImageItem>();
        if (callback != null) {
            for (ImageItem item : oldList) {
                if (!selectedPicList.contains(item)) {
                    callback.onPicRemoved(item);
                }
            }
            for (ImageItem item : selectedPicList) {
                if (!oldList.contains(item)) {
                    callback.onPicAdded(item);
                }
            }
            callback.onPicCountChanged(selectedPicList.size());
        }
        adapter.notifyDataSetChanged();
    }

    private void removePic(int position) {
        ImageItem item = selectedPicList.remove(position);
        if (callback != null) {
            callback.onPicRemoved(item);
            callback.onPicCountChanged(selectedPicList.size());
        }
        adapter.notifyDataSetChanged();
    }

    /** The pictures, then the add tile while there is room for more. 0: picture, 1: add tile */
    private class PicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return selectedPicList.size() < MAX_PIC_COUNT ? selectedPicList.size() + 1 : selectedPicList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position < selectedPicList.size() ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == 1) {
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.add_pic_add_item, parent, false)) {
                };
            }
            return new PicViewHolder(inflater.inflate(R.layout.add_pic_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 1) {
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A copy goes to the picker, so this list changes only through its result.
                        SelectPicActivity.start(getContext(), new ArrayList<ImageItem>(selectedPicList));
                    }
                });
                return;
            }
            PicViewHolder picHolder = (PicViewHolder) holder;
            String path = selectedPicList.get(position).path;
            Uri uri = path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path);
            int size = getResources().getDimensionPixelSize(R.dimen.add_pic_item_size);
            picHolder.pic.setController(Fresco.newDraweeControllerBuilder()
                    .setOldController(picHolder.pic.getController())
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri)
                            .setResizeOptions(new ResizeOptions(size, size))
                            .build())
                    .build());
            picHolder.delete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removePic(holder.getAdapterPosition());
                }
            });
        }
    }

    private static class PicViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView pic;
        View delete;

        PicViewHolder(View view) {
            super(view);
            pic = (SimpleDraweeView) view.findViewById(R.id.iv_pic);
            delete = view.findViewById(R.id.iv_delete);
        }
    }
}
