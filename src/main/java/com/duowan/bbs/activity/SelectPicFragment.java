/*
 * Picks images from the device's MediaStore, grouped into albums by parent directory, with an
 * all-images album first. The grid shows the current album; position 0 opens the camera and
 * position n shows image n-1. Edit mode, chosen when the arguments carry "selected_pic", shows the
 * bottom bar, opens a gallery activity for a tapped image and returns camera shots uncropped.
 * Selection mode crops a single picked or captured image when a crop activity can start, and
 * returns at once otherwise. Results go out as "selected_pic" extras, and cameraImagePath links
 * capture, crop and onActivityResult.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;
import com.duowan.bbs.adapter.AlbumListAdapter;
import com.duowan.bbs.adapter.PicListAdapter;
import com.duowan.bbs.comm.AlbumItem;
import com.duowan.bbs.comm.ImageItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SelectPicFragment extends BaseFragment {

    private View titleBar;
    private TextView titleView;
    private Button confirmButton;
    private RecyclerView picRecyclerView;
    private PicListAdapter picAdapter;

    private PopupWindow albumPopup;
    private View albumPopupView;
    private RecyclerView albumRecyclerView;
    private AlbumListAdapter albumAdapter;

    /**
     * Replaced from the arguments in onCreateView and from the gallery's result; every exit
     * through finishWithResult returns this list.
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    private AlbumItem allAlbum;

    /**
     * Index 0 is allAlbum; the other entries are per-directory albums in the order their directory
     * first appears in the newest-first query.
     */
    private ArrayList<AlbumItem> albums = new ArrayList<>();
    private AlbumItem currentAlbum;
    /**
     * Absolute path of the file last made by createCameraImageUri, used as the target for both
     * camera capture and crop output; onActivityResult reads it for request codes 1001 and 1002.
     */
    private String cameraImagePath;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_title:
                    toggleAlbumPopup();
                    break;

                case R.id.tv_cancel:
                    // Cancel still returns the current selection, marked RESULT_CANCELED.
                    finishWithResult(Activity.RESULT_CANCELED);
                    break;

                case R.id.btn_comfirm:
                    finishWithResult(Activity.RESULT_OK);
                    break;

                default:

                    break;
            }
        }
    };
    private boolean editMode;

    public static SelectPicFragment newInstance() {
        SelectPicFragment fragment = new SelectPicFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_pic, container, false);

        titleBar = view.findViewById(R.id.fl_title);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_cancel).setOnClickListener(onClickListener);
        confirmButton = (Button) view.findViewById(R.id.btn_comfirm);
        confirmButton.setOnClickListener(onClickListener);

        picRecyclerView = (RecyclerView) view.findViewById(R.id.pic_recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        picRecyclerView.setLayoutManager(layoutManager);
        picRecyclerView.addItemDecoration(new GridSpacingDecoration(4,
                getResources().getDimensionPixelSize(R.dimen.select_pic_item_space), true));

        // 加载图片
        loadAlbums();

        if (getArguments() != null && getArguments().containsKey("selected_pic")) {
            // 编辑模式
            editMode = true;
            // Unchecked cast of the caller's list; the adapter and the result use this same
            // object.
            selectedImages = (ArrayList<ImageItem>) getArguments().getSerializable("selected_pic");
        } else {
            // 选择模式
            editMode = false;
            selectedImages = new ArrayList<>();
        }
        view.findViewById(R.id.fl_bar).setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Has to follow the branch above, since the button text reflects the size of the list that
        // was just chosen.
        updateConfirmButton();

        // The adapter gets the same list object; later replacements of selectedImages reach it
        // through setSelectedImages.
        picAdapter = new PicListAdapter(getActivity(), selectedImages, editMode);
        picAdapter.setOnPicSelectListener(new PicListAdapter.OnPicSelectListener() {

            @Override
            public void onSelectChanged(boolean selected, ImageItem item) {
                updateConfirmButton();
            }

            @Override
            public void onItemClick(int position) {
                // Position 0 is the camera tile, so grid positions are one ahead of image indexes:
                // tapping position 3 uses currentAlbum.images index 2.
                if (position == 0) {
                    // 打开相机
                    openCamera();
                } else {
                    if (editMode) {
                        // Opens the gallery at the tapped image's index, with the current
                        // selection.
                        SelectPicGalleryActivity.start(SelectPicFragment.this,
                                currentAlbum.images, selectedImages, position - 1);
                    } else {
                        Uri sourceUri = Uri.fromFile(new File(currentAlbum.images.get(position - 1).path));
                        // If no crop activity can be started, the uncropped image is added and
                        // returned at once; otherwise the crop result arrives under request code
                        // 1002.
                        if (!cropImage(sourceUri)) {
                            selectedImages.add(currentAlbum.images.get(position - 1));
                            finishWithResult(Activity.RESULT_OK);
                        }
                    }
                }
            }
        });
        picRecyclerView.setAdapter(picAdapter);

        initAlbumView();
        selectAlbum(0);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1001 is the camera capture, 1002 the crop output, and 1003 is handled for
        // both OK and cancelled results.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001 && cameraImagePath != null) {
                // In edit mode a capture is added and returned without cropping.
                if (editMode) {
                    // 编辑模式，拍照完成直接返回图片地址给上一层界面
                    selectedImages.add(new ImageItem(cameraImagePath, false));
                    finishWithResult(Activity.RESULT_OK);
                    return;
                }

                // The path is copied first because cropImage calls createCameraImageUri, which
                // overwrites cameraImagePath with the crop target.
                String sourcePath = cameraImagePath;
                Uri sourceUri = Uri.fromFile(new File(cameraImagePath));
                if (!cropImage(sourceUri)) {
                    selectedImages.add(new ImageItem(sourcePath, false));
                    finishWithResult(Activity.RESULT_OK);
                }
            } else if (requestCode == 1002 && cameraImagePath != null) {
                // The crop wrote its output to cameraImagePath; this item is built with true,
                // while the uncropped paths use false.
                selectedImages.add(new ImageItem(cameraImagePath, true));
                finishWithResult(Activity.RESULT_OK);
            } else if (requestCode == 1003) {
                // A successful 1003 result is forwarded unchanged as this activity's result, and
                // the picker closes.
                if (data != null) {
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().onBackPressed();
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled 1003 result brings back a selection that may have changed; the adapter
            // and button update only when it differs from the current list.
            if (requestCode == 1003) {
                ArrayList<ImageItem> list = (ArrayList<ImageItem>) data.getSerializableExtra("selected_pic");
                if (!selectedImages.equals(list)) {
                    selectedImages = list;
                    picAdapter.setSelectedImages(selectedImages);
                    updateConfirmButton();
                }
            }
        }
    }

    private boolean cropImage(Uri sourceUri) {
        // Default crop size is 200 by 200 pixels.
        return cropImage(sourceUri, 200, 200);
    }

    private boolean cropImage(Uri sourceUri, int outputX, int outputY) {
        boolean success = false;
        // This intent is used only to ask which activities handle cropping; each match gets its
        // own fully configured intent, and only the first is started.
        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(sourceUri, "image/*");
        intent.putExtra("crop", "true");
        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        List<Intent> intentList = null;
        if (!resInfoList.isEmpty()) {
            intentList = new ArrayList<>();
            for (ResolveInfo ri : resInfoList) {
                Intent intent1 = new Intent("com.android.camera.action.CROP");
                intent1.setDataAndType(sourceUri, "image/*");
                //true是可裁剪，false是不可裁剪
                intent1.putExtra("crop", "true");
                //X方向上的比例,X方向是裁剪图片宽
                intent1.putExtra("aspectX", 1);
                //Y方向上的比例，Y方向是裁剪图片高
                intent1.putExtra("aspectY", 1);
                //裁剪区的宽
                intent1.putExtra("outputX", outputX);
                //裁剪区的高
                intent1.putExtra("outputY", outputY);
                intent1.putExtra("scale", true);
                intent1.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                // Each call sets cameraImagePath to a new crop output file, which the 1002 branch
                // of onActivityResult reads.
                intent1.putExtra(MediaStore.EXTRA_OUTPUT, createCameraImageUri());
                intent1.putExtra("return-data", false);
                intent1.putExtra("noFaceDetection", true);
                intentList.add(intent1);
            }
        }

        // Returns false when no activity handles the crop or starting it throws
        // ActivityNotFoundException; callers then fall back to the uncropped image.
        if (intentList != null && intentList.size() >= 1) {
            try {
                startActivityForResult(intentList.get(0), 1002);
                success = true;
            } catch (ActivityNotFoundException ex) {
                success = false;
            }
        }

        return success;
    }

    private void initAlbumView() {
        albumPopupView = LayoutInflater.from(getActivity()).inflate(R.layout.album_popup_view, null, false);
        // Tapping the popup's root view closes it.
        albumPopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (albumPopup != null) albumPopup.dismiss();
            }
        });
        albumRecyclerView = (RecyclerView) albumPopupView.findViewById(R.id.album_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        albumRecyclerView.setLayoutManager(layoutManager);
        albumAdapter = new AlbumListAdapter(getActivity(), albums);
        albumAdapter.setOnAlbumSelectListener(new AlbumListAdapter.OnAlbumSelectListener() {
            @Override
            public void onAlbumSelected(int index) {
                // 切换相册
                toggleAlbumPopup();
                selectAlbum(index);
            }
        });
        albumRecyclerView.setAdapter(albumAdapter);
    }

    private void toggleAlbumPopup() {
        // The popup is built on the first toggle and reused afterwards. The title's selected state
        // follows the popup: it is set on show and cleared by the dismiss listener.
        if (albumPopup != null) {
            if (!albumPopup.isShowing()) {
                titleView.setSelected(true);
                albumPopup.showAsDropDown(titleBar, 0, 0);
            } else {
                albumPopup.dismiss();
            }
        } else {
            titleView.setSelected(true);
            albumPopup = new PopupWindow(albumPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            albumPopup.setTouchable(true);
            albumPopup.setOutsideTouchable(true);
            albumPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.mask)));
            albumPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    titleView.setSelected(false);
                }
            });
            albumPopup.showAsDropDown(titleBar);
        }
    }

    private void selectAlbum(int index) {
        // index must be within albums; index 0 exists once loadAlbums has added allAlbum.
        currentAlbum = albums.get(index);
        titleView.setText(currentAlbum.getAlbumName());
        picAdapter.setAlbum(currentAlbum);
    }

    private void updateConfirmButton() {
        // Shows the selected count out of 10, the same limit openCamera checks; the button is
        // disabled while nothing is selected.
        confirmButton.setText(getString(R.string.select_pic_count, selectedImages.size(), 10));
        confirmButton.setEnabled(selectedImages.size() > 0);
    }

    private void finishWithResult(int resultCode) {
        Intent intent = new Intent();
        intent.putExtra("selected_pic", selectedImages);
        getActivity().setResult(resultCode, intent);
        getActivity().onBackPressed();
    }

    private void openCamera() {
        // The camera is refused once 10 images are selected.
        if (selectedImages.size() >= 10) {
            Toast.makeText(getActivity(), "最多选择10张", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The target file is named before launch; the camera writes there, and onActivityResult
        // finds it through cameraImagePath.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, createCameraImageUri());
        startActivityForResult(intent, 1001);
    }

    private Uri createCameraImageUri() {
        String path = AppContext.getInstance().getImageDir();
        File cameraImageFile;
        String imageName;
        // File names have one-second resolution: "IMG_", then the timestamp, then ".png", in the
        // app's image directory.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = timeStampFormat.format(new Date());
        imageName = "IMG_" + timeStamp + ".png";
        cameraImageFile = new File(path.concat(File.separator) + imageName);
        cameraImagePath = cameraImageFile.getAbsolutePath();
        return Uri.fromFile(cameraImageFile);
    }

    /**
     * Queries the DATA column of all external images, newest first. Each path is added to allAlbum
     * and to the album of its parent directory. albumMap maps a directory to its index in albums,
     * so each directory gets one album, and the first path seen, its newest image, becomes that
     * album's cover.
     */
    private void loadAlbums() {
        // 所有图片相册(The first one is all album)
        allAlbum = new AlbumItem();
        allAlbum.setAlbumDir("/所有图片");
        albums.add(allAlbum);

        // 构造相册索引
        HashMap<String, Integer> albumMap = new HashMap<String, Integer>();

        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA }, "", null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor.moveToFirst()) {

            // 获取指定列的索引
            int photoPathIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            do {
                // 获取图片路径
                String picPath = cursor.getString(photoPathIndex);

                // 添加到所有图片相册
                allAlbum.images.add(new ImageItem(picPath, false));
                if (allAlbum.getFirstImagePath() == null) {
                    allAlbum.setFirstImagePath(picPath);
                }

                // A path with no parent directory stays in allAlbum but joins no directory album.
                File parentFile = new File(picPath).getParentFile();
                if (parentFile != null) {
                    String dir = parentFile.getAbsolutePath();
                    AlbumItem itemAlbum = null;

                    // 查找或者创建相册
                    if (!albumMap.containsKey(dir)) {
                        itemAlbum = new AlbumItem();
                        itemAlbum.setAlbumDir(dir);
                        itemAlbum.setFirstImagePath(picPath);
                        albums.add(itemAlbum);
                        // indexOf finds the album just appended, so the stored index is
                        // albums.size() - 1.
                        albumMap.put(dir, albums.indexOf(itemAlbum));
                    } else {
                        itemAlbum = albums.get((albumMap.get(dir)));
                    }

                    // 添加到所在目录的相册
                    itemAlbum.images.add(new ImageItem(picPath, false));
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
    }

    /**
     * 设置RecyclerView ItemDecoration
     */
    class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Splits spacing so every column gets the same total inset. With includeEdge, 4
            // columns and spacing 8: column 0 gets left 8 and right 2, column 1 gets 6 and 4,
            // column 2 gets 4 and 6, and column 3 gets 2 and 8. Each gap between columns is then
            // 2+6, 4+4 or 6+2 = 8. Integer division rounds down when spacing is not a multiple of
            // spanCount.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // With edges, only the first row gets top spacing, and every row gets bottom
                // spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Without edges, 4 columns and spacing 8 give left/right of 0/6, 2/4, 4/2 and 6/0,
                // so the outer edges stay flush. Top spacing starts from the second row.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
