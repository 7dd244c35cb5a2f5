/*
 * Hosts SelectPicFragment and passes its launch extras on as the fragment's arguments. The
 * fragment sets the activity result that returns the picked images to whoever started it under
 * request code 1001. Passing a list of selected images puts the fragment in edit mode;
 * startFromFragment passes none, so the fragment opens in selection mode and the result reaches
 * that fragment's onActivityResult.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.ImageItem;

import java.util.ArrayList;

/**
 * 图片选择器容器Activity，通过startActivityForResult的返回值获取Fragment返回的数据
 */
public class SelectPicActivity extends BaseFragmentActivity {

    private SelectPicFragment picFragment;

    /**
     * context must be an Activity. A null list adds no extras, which leaves the fragment in
     * selection mode.
     */
    public static void start(Context context, ArrayList<ImageItem> selectedImages) {
        Intent intent = new Intent(context, SelectPicActivity.class);
        if (selectedImages != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("selected_pic", selectedImages);
            intent.putExtras(bundle);
        }
        ((Activity) context).startActivityForResult(intent, 1001);
    }

    public static void startFromFragment(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), SelectPicActivity.class), 1001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pic);

        // On recreation the restored fragment is reused and keeps the arguments it was saved with.
        if (savedInstanceState != null) {
            picFragment = (SelectPicFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            picFragment = SelectPicFragment.newInstance();
            if (getIntent() != null && getIntent().getExtras() != null) {
                picFragment.setArguments(getIntent().getExtras());
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, picFragment).commit();
        }
    }
}
