/*
 * Shows album pictures full-screen in a ViewPager and lets the user pick up to 10 of them, with
 * each picked one marked original or not. The arguments supply albumPics, selectedPics and the
 * start index. The pager adapter renders albumPics, the page listener keeps currentPosition in
 * step, and refreshSelectState copies onto the two toggle buttons whether that picture is in
 * selectedPics. Clicks edit selectedPics in place, and finishWithResult hands that list to the
 * host activity; both the confirm button and the activity's back handling call it.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.ImageItem;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.samples.zoomable.ZoomableDraweeView;

import java.util.ArrayList;

public class SelectPicGalleryFragment extends BaseFragment {
    private ViewPager viewPager;
    private GalleryPagerAdapter pagerAdapter;
    private ImageButton selectButton;
    private Button originalButton, confirmButton;
    /**
     * Index into albumPics of the page on screen; it is set from the arguments first, then by
     * onPageSelected.
     */
    private int currentPosition;
    /**
     * Membership is decided by ArrayList.indexOf and remove, so it follows ImageItem.equals; both
     * lists may be replaced wholesale by the lists passed in the arguments.
     */
    private ArrayList<ImageItem> selectedPics = new ArrayList<ImageItem>();
    private ArrayList<ImageItem> albumPics = new ArrayList<ImageItem>();

    public static SelectPicGalleryFragment newInstance() {
        return new SelectPicGalleryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_select_pic_gallery, container, false);

        view.findViewById(R.id.iv_back).setOnClickListener(clickListener);

        selectButton = (ImageButton) view.findViewById(R.id.btn_select);
        selectButton.setOnClickListener(clickListener);

        originalButton = (Button) view.findViewById(R.id.btn_origin);
        originalButton.setOnClickListener(clickListener);

        confirmButton = (Button) view.findViewById(R.id.btn_comfirm);
        confirmButton.setOnClickListener(clickListener);

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // Keeps one page on each side of the current one alive, so neighbours are already built
        // when they are swiped in.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                refreshSelectState();
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });

        // Arguments must be read before the adapter is set, since getCount and every page read
        // albumPics.
        if (getArguments() != null) {
            if (getArguments().containsKey("album_pic")) {
                albumPics = (ArrayList<ImageItem>) getArguments().getSerializable("album_pic");
            }

            if (getArguments().containsKey("selected_pic")) {
                selectedPics = (ArrayList<ImageItem>) getArguments().getSerializable("selected_pic");
            }

            if (getArguments().containsKey("position")) {
                currentPosition = getArguments().getInt("position");
            }
        }

        // Needs confirmButton, so it has to come after the view lookups.
        updateCountText();

        pagerAdapter = new GalleryPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPosition);

        // Called directly because onPageSelected does not fire when the start page is already
        // current, e.g. position 0 on a fresh pager.
        refreshSelectState();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.iv_back) {
                getActivity().onBackPressed();
            } else if (id == R.id.btn_select) {
                // Toggling acts on the picture under currentPosition; the button's selected state
                // was set by refreshSelectState when that page was shown.
                ImageItem photoItem = albumPics.get(currentPosition);
                if (selectButton.isSelected()) {
                    selectedPics.remove(photoItem);
                    selectButton.setSelected(false);
                    originalButton.setSelected(false);
                    // Deselecting also clears and locks the original button, since the original
                    // flag only has meaning for a picked picture.
                    originalButton.setClickable(false);
                } else {
                    // Caps the selection at 10. With 10 picked, the toast shows and the method
                    // returns before any list or count change; with 9, the add goes through and
                    // the count reads 10 of 10.
                    if (selectedPics.size() >= 10) {
                        Toast.makeText(getActivity(), "最多选择10张", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A picture is added without the original flag, as the cleared button shows.
                    photoItem.isOriginal = false;
                    selectedPics.add(photoItem);
                    selectButton.setSelected(true);
                    originalButton.setClickable(true);
                }
                updateCountText();
            } else if (id == R.id.btn_origin) {
                boolean selected = originalButton.isSelected();
                originalButton.setSelected(!selected);

                // The original button is clickable only while the current picture is in
                // selectedPics, which keeps i at 0 or above here.
                int i = selectedPics.indexOf(albumPics.get(currentPosition));
                selectedPics.get(i).isOriginal = !selected;
            } else if (id == R.id.btn_comfirm) {
                // Sets RESULT_OK with the list before finishing, so the caller receives the
                // confirmed selection.
                finishWithResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    };

    /**
     * Puts selectedPics under the same "selected_pic" key that start used for the incoming
     * selection.
     */
    public void finishWithResult(int resultCode) {
        Intent intent = new Intent();
        intent.putExtra("selected_pic", selectedPics);
        getActivity().setResult(resultCode, intent);
    }

    /**
     * Each page is a freshly inflated view that is returned as its own key, which is why
     * isViewFromObject compares by identity and destroyItem removes the object as a view.
     */
    class GalleryPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createItemView(container, position);
        }

        public View createItemView(ViewGroup container, int position) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.select_pic_gallery_item_view, container, false);

            ZoomableDraweeView draweeView = (ZoomableDraweeView) view.findViewById(R.id.imageview);

            draweeView.setHierarchy(new com.facebook.drawee.generic.GenericDraweeHierarchyBuilder(getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .build());

            // local file, decoded at no more than 4096x4096
            com.facebook.imagepipeline.request.ImageRequest imageRequest = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + albumPics.get(position).path))
                    .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(4096, 4096))
                    .build();

            // Reuses any old controller on the view and plays animated images automatically once
            // they are loaded.
            draweeView.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                    .setOldController(draweeView.getController())
                    .setImageRequest(imageRequest)
                    .setAutoPlayAnimations(true)
                    .build());

            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return albumPics.size();
        }
    }

    private void updateCountText() {
        // The label gets the selected count and the fixed maximum of 10, e.g. 3 and 10; confirm
        // stays disabled while nothing is picked.
        confirmButton.setText(getString(R.string.select_pic_count, selectedPics.size(), 10));
        confirmButton.setEnabled(selectedPics.size() > 0);
    }

    private void refreshSelectState() {
        int index = -1;
        // An empty album or an index past its end counts as not selected, so both buttons are
        // cleared and the original button is locked.
        if (selectedPics != null && currentPosition < albumPics.size()) {
            index = selectedPics.indexOf(albumPics.get(currentPosition));
        }

        if ((index >= 0)) {
            selectButton.setSelected(true);
            // The original button shows the stored flag of the matching entry in selectedPics, not
            // the flag of the album item.
            originalButton.setSelected(selectedPics.get(index).isOriginal);
            originalButton.setClickable(true);
        } else {
            selectButton.setSelected(false);
            originalButton.setSelected(false);
            originalButton.setClickable(false);
        }
    }
}
