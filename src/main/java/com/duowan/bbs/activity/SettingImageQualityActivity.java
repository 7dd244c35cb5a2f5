/*
 * Lets the user pick one of four image-quality options and stores the choice as an int 0–3 under
 * "bbs_image_quality". onCreate attaches one shared click listener to each option row. It fills
 * qualityIcons in the same index order the listener passes to selectQuality, then restores the
 * saved choice (default 0). Each pick updates which icon is selected, saves the index at once, and
 * sends an analytics event with the current user's id.
 */
package com.duowan.bbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.duowan.bbs.R;
import com.duowan.bbs.SettingsPrefs;
import com.duowan.bbs.login.CurrentUserHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SettingImageQualityActivity extends BaseFragmentActivity {

    /**
     * Slot i holds the icon for quality value i, so the order filled in onCreate must match the
     * numbers used in the click listener and in the stored preference.
     */
    private ImageView[] qualityIcons = new ImageView[4];

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingImageQualityActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setting_iamge_quality);
        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.rl_quality_suto).setOnClickListener(clickListener);
        findViewById(R.id.rl_quality_height).setOnClickListener(clickListener);
        findViewById(R.id.rl_quality_low).setOnClickListener(clickListener);
        findViewById(R.id.rl_quality_close).setOnClickListener(clickListener);
        qualityIcons[0] = (ImageView) findViewById(R.id.iv_quality_auto);
        qualityIcons[1] = (ImageView) findViewById(R.id.iv_quality_height);
        qualityIcons[2] = (ImageView) findViewById(R.id.iv_quality_low);
        qualityIcons[3] = (ImageView) findViewById(R.id.iv_quality_close);
        // Because selectQuality also saves, opening the screen writes the loaded value back; a
        // missing preference is stored as 0 on first open.
        selectQuality(SettingsPrefs.getInt("bbs_image_quality", 0));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            String eventName = null;
            if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.rl_quality_suto) {
                selectQuality(0);
                eventName = "浏览图片质量页_智能优化";
            } else if (id == R.id.rl_quality_height) {
                selectQuality(1);
                eventName = "浏览图片质量页_高质量";
            } else if (id == R.id.rl_quality_low) {
                selectQuality(2);
                eventName = "浏览图片质量页_低质量";
            } else if (id == R.id.rl_quality_close) {
                selectQuality(3);
                eventName = "浏览图片质量页_关闭";
            }
            // The back button leaves eventName null, so only quality picks are logged.
            if (eventName != null) {
                MobclickAgent.onEvent(SettingImageQualityActivity.this, eventName, new HashMap<String, String>() {
                    {
                        // The uid is read from CurrentUserHolder at the moment the event is sent,
                        // not when the screen opened.
                        put("uid", String.valueOf(CurrentUserHolder.getCurrentUser().getUserId()));
                    }
                });
            }
        }
    };

    /**
     * Marks only the icon at index quality as selected, then saves quality.
     */
    private void selectQuality(int quality) {
        // A stored value outside 0–3 leaves every icon unselected but is still saved unchanged.
        for (int i = 0; i < qualityIcons.length; i++) {
            qualityIcons[i].setSelected(quality == i);
        }
        SettingsPrefs.putInt("bbs_image_quality", quality);
    }
}
