/*
 * Hosts a SystemMessageFragment in fragment_container behind a back button that runs
 * onBackPressed.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.duowan.bbs.R;

public class SystemMessageActivity extends BaseFragmentActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, SystemMessageActivity.class);
        context.startActivity(starter);
    }

    private SystemMessageFragment messageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // After recreation the fragment manager has already restored the fragment, so it is only
        // looked up here; adding a new one would stack a second copy.
        if (savedInstanceState != null) {
            messageFragment = (SystemMessageFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else {
            messageFragment = SystemMessageFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, messageFragment).commit();
        }
    }
}
