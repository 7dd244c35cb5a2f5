/*
 * Shows privacy settings: a location toggle saved in place, three rows showing who may see
 * threads, followers and fans, and an entry to the blacklist. Each row opens
 * SettingPrivacyInfoActivity with a type code (0 threads, 1 followers, 2 fans), where the value is
 * chosen and saved; this screen only reads those int preferences back. onResume calls
 * refreshSettings, so the labels show choices made there once the user returns. Stored visibility
 * values map 0 to full, 1 to friends and 2 to none.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.duowan.bbs.R;
import com.duowan.bbs.SettingsPrefs;

public class SettingPrivacyActivity extends BaseFragmentActivity {

    /**
     * Only the location setting is edited on this screen; the three text views are read-only
     * labels.
     */
    private ToggleButton locationToggle;
    private TextView threadsText;
    private TextView followersText;
    private TextView fansText;

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingPrivacyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setting_privacy);
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        locationToggle = (ToggleButton) findViewById(R.id.btn_location_privacy);
        locationToggle.setOnClickListener(clickListener);
        findViewById(R.id.rl_threads_privacy).setOnClickListener(clickListener);
        findViewById(R.id.rl_followers_privacy).setOnClickListener(clickListener);
        findViewById(R.id.rl_fans_privacy).setOnClickListener(clickListener);
        findViewById(R.id.rl_blacklist).setOnClickListener(clickListener);
        threadsText = (TextView) findViewById(R.id.tv_threads_privacy);
        followersText = (TextView) findViewById(R.id.tv_followers_privacy);
        fansText = (TextView) findViewById(R.id.tv_fans_privacy);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.btn_location_privacy) {
                // The toggle has already flipped when the listener runs, so isChecked() is the new
                // value to save.
                SettingsPrefs.putBoolean("bbs_privacy_location", locationToggle.isChecked());
            } else if (id == R.id.rl_threads_privacy) {
                // The second argument must match the type codes SettingPrivacyInfoActivity checks:
                // 0 threads, 1 followers, 2 fans.
                SettingPrivacyInfoActivity.start(SettingPrivacyActivity.this, 0);
            } else if (id == R.id.rl_followers_privacy) {
                SettingPrivacyInfoActivity.start(SettingPrivacyActivity.this, 1);
            } else if (id == R.id.rl_fans_privacy) {
                SettingPrivacyInfoActivity.start(SettingPrivacyActivity.this, 2);
            } else if (id == R.id.rl_blacklist) {
                BlackistActivity.start(SettingPrivacyActivity.this);
            }
        }
    };

    /**
     * Location defaults to true and the three visibility values default to 0, the same defaults
     * SettingPrivacyInfoActivity uses when it loads them.
     */
    private void refreshSettings() {
        locationToggle.setChecked(SettingsPrefs.getBoolean("bbs_privacy_location", true));
        setThreadsPrivacyText(SettingsPrefs.getInt("bbs_privacy_thread", 0));
        setFollowersPrivacyText(SettingsPrefs.getInt("bbs_privacy_followers", 0));
        setFansPrivacyText(SettingsPrefs.getInt("bbs_privacy_fans", 0));
    }

    /**
     * A value other than 0, 1 or 2 leaves the label's current text unchanged.
     */
    private void setThreadsPrivacyText(int type) {
        if (type == 0) {
            threadsText.setText(getString(R.string.privacy_full_visible));
        } else if (type == 1) {
            threadsText.setText(getString(R.string.privacy_friends_visible));
        } else if (type == 2) {
            threadsText.setText(getString(R.string.privacy_none_visible));
        }
    }

    /**
     * Same mapping as setThreadsPrivacyText, applied to the followers label.
     */
    private void setFollowersPrivacyText(int type) {
        if (type == 0) {
            followersText.setText(getString(R.string.privacy_full_visible));
        } else if (type == 1) {
            followersText.setText(getString(R.string.privacy_friends_visible));
        } else if (type == 2) {
            followersText.setText(getString(R.string.privacy_none_visible));
        }
    }

    /**
     * Same mapping as setThreadsPrivacyText, applied to the fans label.
     */
    private void setFansPrivacyText(int type) {
        if (type == 0) {
            fansText.setText(getString(R.string.privacy_full_visible));
        } else if (type == 1) {
            fansText.setText(getString(R.string.privacy_friends_visible));
        } else if (type == 2) {
            fansText.setText(getString(R.string.privacy_none_visible));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the labels show values just stored by
        // SettingPrivacyInfoActivity.
        refreshSettings();
    }
}
