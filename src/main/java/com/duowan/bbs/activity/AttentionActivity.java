/*
 * Opens an attention list for one forum id. start puts the id into the intent. onCreate reads it
 * back, closes the screen when it is missing, and otherwise hosts a single AttentionFragment
 * created with newInstanceForFid.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.duowan.bbs.R;

public class AttentionActivity extends BaseFragmentActivity {

    public static void start(Context context, int fid) {
        Intent intent = new Intent(context, AttentionActivity.class);
        intent.putExtra("com.duowan.bbs.FID", fid);
        context.startActivity(intent);
    }

    private AttentionFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attention);
        // A missing extra reads as 0, which counts as no forum: the activity finishes and no
        // fragment is added.
        int fid = getIntent().getIntExtra("com.duowan.bbs.FID", 0);
        if (fid == 0) {
            finish();
        } else if (savedInstanceState != null) {
            fragment = (AttentionFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            fragment = AttentionFragment.newInstanceForFid(fid);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

}
