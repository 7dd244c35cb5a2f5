/*
 * Edits one of three visibility settings, chosen by the int "com.duowan.bbs.type" extra that start
 * adds: 0 threads, 1 followers, 2 fans. onCreate sets the title from that type and marks the
 * stored value. Every row tap calls selectVisibility, which highlights one of three icons and
 * writes the int to the preference that matches type. Each tap saves at once; there is no separate
 * confirm step.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.SettingsPrefs;

public class SettingPrivacyInfoActivity extends BaseFragmentActivity {

    private TextView titleText;
    /**
     * Index i is the icon for visibility value i: 0 full, 1 friends, 2 none.
     */
    private ImageView[] visibilityIcons = new ImageView[3];
    /**
     * Must be set before the first selectVisibility call, because that method picks the preference
     * key from it.
     */
    private int type;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, SettingPrivacyInfoActivity.class);
        intent.putExtra("com.duowan.bbs.type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setting_privacy_info);
        // Without the extra there is no setting to edit, so the screen closes, and the return
        // skips all the setup below.
        if (getIntent() == null || !getIntent().hasExtra("com.duowan.bbs.type")) {
            finish();
            return;
        }
        titleText = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.rl_privacy_full_visible).setOnClickListener(clickListener);
        findViewById(R.id.rl_privacy_friends_visible).setOnClickListener(clickListener);
        findViewById(R.id.rl_privacy_none_visible).setOnClickListener(clickListener);
        visibilityIcons[0] = (ImageView) findViewById(R.id.iv_privacy_full_visible);
        visibilityIcons[1] = (ImageView) findViewById(R.id.iv_privacy_friends_visible);
        visibilityIcons[2] = (ImageView) findViewById(R.id.iv_privacy_none_visible);
        // The extra is known to be present here, so the default 2 applies only if it holds a
        // non-int value.
        type = getIntent().getIntExtra("com.duowan.bbs.type", 2);
        // Any type other than 0–2 leaves the title unset and no icon selected.
        if (type == 0) {
            titleText.setText(getString(R.string.my_threads));
            // Loading also writes the same value back, because selectVisibility always saves.
            selectVisibility(SettingsPrefs.getInt("bbs_privacy_thread", 0));
        } else if (type == 1) {
            titleText.setText(getString(R.string.my_followers));
            selectVisibility(SettingsPrefs.getInt("bbs_privacy_followers", 0));
        } else if (type == 2) {
            titleText.setText(getString(R.string.my_fans));
            selectVisibility(SettingsPrefs.getInt("bbs_privacy_fans", 0));
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.rl_privacy_full_visible) {
                selectVisibility(0);
            } else if (id == R.id.rl_privacy_friends_visible) {
                selectVisibility(1);
            } else if (id == R.id.rl_privacy_none_visible) {
                selectVisibility(2);
            }
        }
    };

    /**
     * Stores visibility for the setting being edited, type.
     */
    private void selectVisibility(int visibility) {
        for (int i = 0; i < visibilityIcons.length; i++) {
            visibilityIcons[i].setSelected(visibility == i);
        }
        // For a type outside 0–2 the icon is still highlighted but nothing is saved.
        if (this.type == 0) {
            SettingsPrefs.putInt("bbs_privacy_thread", visibility);
        } else if (this.type == 1) {
            SettingsPrefs.putInt("bbs_privacy_followers", visibility);
        } else if (this.type == 2) {
            SettingsPrefs.putInt("bbs_privacy_fans", visibility);
        }
    }
}
