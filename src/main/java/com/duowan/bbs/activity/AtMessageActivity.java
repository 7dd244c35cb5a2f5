/*
 * Hosts a single AtMessageFragment in fragment_container under a back-icon toolbar. A new launch
 * creates and adds the fragment. After recreation, the activity looks up the fragment the
 * FragmentManager already restored, so only one copy is ever attached.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.duowan.bbs.R;

public class AtMessageActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, AtMessageActivity.class);
        context.startActivity(intent);
    }

    /**
     * On restore this points to the fragment the system re-added, not to a new instance.
     */
    private AtMessageFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_message);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The FragmentManager re-adds fragments on its own after recreation, so adding here again
        // would stack a duplicate.
        if (savedInstanceState != null) {
            fragment = (AtMessageFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            fragment = AtMessageFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

}
