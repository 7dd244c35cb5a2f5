/*
 * Hosts a user-center fragment for the user id passed in the intent, and closes on a swipe-back
 * gesture. onCreate finishes at once when the id extra is missing. On first creation it adds a
 * fragment built from the id; after recreation it looks up the one the fragment manager restored,
 * so no second copy is added.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.bbs.R;
import com.duowan.bbs.widget.SwipeBackView;

public class UserCenterActivity extends BaseFragmentActivity {
    private UserCenterFragment fragment;

    public static void start(Context context, int uid) {
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.putExtra("com.duowan.bbs.UID", uid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_center);
        if (getIntent() == null || !getIntent().hasExtra("com.duowan.bbs.UID")) {
            finish();
            return;
        }
        ((SwipeBackView) findViewById(R.id.swipe_back_view)).setOnSwipeBackListener(new SwipeBackView.SwipeBackListener() {
            @Override
            public void onSwipeBack() {
                finish();
            }
        });
        if (savedInstanceState != null) {
            fragment = (UserCenterFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            // The default of 0 is never used, because the extra was checked above.
            fragment = UserCenterFragment.newInstanceForUid(getIntent().getIntExtra("com.duowan.bbs.UID", 0));
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }
}
