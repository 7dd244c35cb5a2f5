/*
 * Hosts SelectFriendFragment under a header bar and is opened for result with request code 1002,
 * so the friend picked in the fragment is returned to the calling activity. The fragment hides and
 * shows the header through setHeaderVisible while it switches search mode.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.duowan.bbs.R;
import com.duowan.bbs.widget.SectionView;

/**
 * 选择艾特好友界面
 */
public class SelectFriendActivity extends BaseFragmentActivity implements View.OnClickListener {

    private View headerView;
    private SectionView sectionView;
    private SelectFriendFragment friendFragment;

    /**
     * ctx must be an Activity; the cast throws ClassCastException for any other Context.
     */
    public static void start(Context ctx){
        Intent intent = new Intent(ctx, SelectFriendActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 1002);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_friend);

        headerView = findViewById(R.id.header_view);

        findViewById(R.id.iv_back).setOnClickListener(this);
        sectionView = (SectionView) findViewById(R.id.section_view);
        setActionBarShadow(false);

        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up; adding a new one would stack two copies in the container.
        if (savedInstanceState != null) {
            friendFragment = (SelectFriendFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            friendFragment = SelectFriendFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, friendFragment).commit();
        }
    }

    /**
     * Empty body: the fragment calls this after each friend load, but the call changes nothing.
     */
    public void setActionBarShadow(boolean hasShadow) {
    }

    public void setHeaderVisible(boolean visible) {
        if (visible) {
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }
}
