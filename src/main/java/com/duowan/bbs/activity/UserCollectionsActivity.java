/*
 * Hosts the current user's collections list, with a back icon that acts like the back key. The
 * fragment is added only on first creation; after recreation the restored one is looked up rather
 * than a second one being added.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.duowan.bbs.R;

public class UserCollectionsActivity extends BaseFragmentActivity implements View.OnClickListener {
    private UserCollectionsFragment fragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, UserCollectionsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collections);
        findViewById(R.id.iv_back).setOnClickListener(this);
        if (savedInstanceState != null) {
            fragment = (UserCollectionsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            fragment = UserCollectionsFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener.
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }
}
