/*
 * Shows one user's fans or followed users under a title and back button. launch stores the user id
 * and a list type under namespaced keys. onCreate finishes at once if the extras or either key is
 * missing, and chooses the title from the type. On first creation it hands the extras to a new
 * list fragment. After recreation it reuses the fragment the fragment manager restored.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;

public class FansAndFollowersActivity extends BaseFragmentActivity {

    private FansAndFollowersFragment fragment;

    public static void launch(Context context, int uid, String type) {
        Intent intent = new Intent(context, FansAndFollowersActivity.class);
        Bundle b = new Bundle();
        b.putInt("com.duowan.bbs.UID", uid);
        b.putString("com.duowan.bbs.TYPE", type);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_followers);

        if (getIntent() == null || getIntent().getExtras() == null ||
                !getIntent().getExtras().containsKey("com.duowan.bbs.UID") ||
                !getIntent().getExtras().containsKey("com.duowan.bbs.TYPE")) {
            finish();
            return;
        }

        String type = getIntent().getExtras().getString("com.duowan.bbs.TYPE");
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        // Only "follower" picks the fans title; every other type string gets the followed-users
        // title.
        titleView.setText(getString(type.equals("follower") ? R.string.my_fans : R.string.my_followers));

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A recreated activity already holds the restored fragment in the container, so it is
        // looked up rather than added again.
        if (savedInstanceState != null) {
            fragment = (FansAndFollowersFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            fragment = FansAndFollowersFragment.newInstance();
            if (getIntent() != null && getIntent().getExtras() != null) {
                fragment.setArguments(getIntent().getExtras());
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }

    }

}
