/*
 * Browsing settings screen that shows the stored night mode, font size and image quality values
 * from SettingsPrefs and lets the user change them. Night mode is written straight from the
 * toggle. Font size and image quality are edited on their own screens, so this screen reloads
 * every value in onResume to show changes made there. Clicks on the two rows log a Umeng event
 * with the user id; night mode and back log none.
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
import com.duowan.bbs.login.CurrentUserHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SettingBrowsingActivity extends BaseFragmentActivity {

    private ToggleButton nightModeToggle;
    private TextView fontSizeText;
    private TextView imageQualityText;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingBrowsingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_browsing);

        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        nightModeToggle = (ToggleButton) findViewById(R.id.btn_night_mode);
        imageQualityText = (TextView) findViewById(R.id.tv_image_quality);
        fontSizeText = (TextView) findViewById(R.id.tv_font_size);

        nightModeToggle.setOnClickListener(clickListener);
        findViewById(R.id.rl_image_quality_setting).setOnClickListener(clickListener);
        findViewById(R.id.rl_font_size_setting).setOnClickListener(clickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, not only the first, so the labels catch up after
        // SettingFontSizeActivity or SettingImageQualityActivity writes a new value.
        refreshSettings();
    }

    private void refreshSettings() {
        nightModeToggle.setChecked(SettingsPrefs.getBoolean("bbs_night_mode", false));
        // Defaults apply when nothing is stored: font size 1 and image quality 0.
        updateFontSizeLabel(SettingsPrefs.getInt("bbs_font_size", 1));
        updateImageQualityLabel(SettingsPrefs.getInt("bbs_image_quality", 0));
    }

    /**
     * Stored codes map 0 to auto, 1 to high, 2 to low and 3 to close; any other value leaves the
     * label as it was.
     */
    private void updateImageQualityLabel(int imageQuality) {
        if (imageQuality == 0) {
            imageQualityText.setText(getString(R.string.quality_auto));
        } else if (imageQuality == 1) {
            imageQualityText.setText(getString(R.string.quality_height));
        } else if (imageQuality == 2) {
            imageQualityText.setText(getString(R.string.quality_low));
        } else if (imageQuality == 3) {
            imageQualityText.setText(getString(R.string.quality_close));
        }
    }

    /**
     * Codes match SettingFontSizeActivity: 0 large, 1 middle, 2 small; any other value leaves the
     * label unchanged.
     */
    private void updateFontSizeLabel(int fontSize) {
        if (fontSize == 0) {
            fontSizeText.setText(getString(R.string.font_size_large));
        } else if (fontSize == 1) {
            fontSizeText.setText(getString(R.string.font_size_middle));
        } else if (fontSize == 2) {
            fontSizeText.setText(getString(R.string.font_size_small));
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            String eventName = null;
            if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.rl_image_quality_setting) {
                eventName = "浏览设置页_浏览图片质量";
                SettingImageQualityActivity.start(SettingBrowsingActivity.this);
            } else if (id == R.id.rl_font_size_setting) {
                eventName = "浏览设置页_正文字号";
                SettingFontSizeActivity.start(SettingBrowsingActivity.this);
            } else if (id == R.id.btn_night_mode) {
                // A ToggleButton flips its checked state before its click listener runs, so
                // isChecked already holds the new value being saved.
                SettingsPrefs.putBoolean("bbs_night_mode", nightModeToggle.isChecked());
            }
            if (eventName != null) {
                MobclickAgent.onEvent(SettingBrowsingActivity.this, eventName, new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(CurrentUserHolder.getCurrentUser().getUserId()));
                    }
                });
            }
        }
    };

}
