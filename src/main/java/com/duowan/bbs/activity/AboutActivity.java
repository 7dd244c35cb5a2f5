/*
 * Shows the about screen, which fills the version label from AppContext.getVersionName() and sends
 * taps on the back icon to onBackPressed(). start() launches it with no extras.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.AppContext;
import com.duowan.bbs.R;

public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_app_version)).setText(AppContext.getVersionName());
    }

    @Override
    public void onClick(View v) {
        // Any other view id is ignored, so a tap elsewhere never closes the screen.
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

}
