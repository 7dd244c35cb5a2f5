/*
 * Font size picker: three rows map to the stored codes 0 large, 1 middle and 2 small. Choosing one
 * marks its check image and writes the code to SettingsPrefs under the "bbs_font_size" key that
 * the browsing screen reads. Each choice also logs a Umeng event with the user id.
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

public class SettingFontSizeActivity extends BaseFragmentActivity {

    /**
     * Slots are indexed by font size code, so fontSizeImages[i] is the mark for code i.
     */
    private ImageView[] fontSizeImages = new ImageView[3];

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingFontSizeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_font_size);

        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.rl_font_size_large).setOnClickListener(clickListener);
        findViewById(R.id.rl_font_size_middle).setOnClickListener(clickListener);
        findViewById(R.id.rl_font_size_small).setOnClickListener(clickListener);

        fontSizeImages[0] = (ImageView) findViewById(R.id.iv_font_size_large);
        fontSizeImages[1] = (ImageView) findViewById(R.id.iv_font_size_middle);
        fontSizeImages[2] = (ImageView) findViewById(R.id.iv_font_size_small);

        // Shows the stored size, or 1 if none is stored; this also writes the same value back.
        selectFontSize(SettingsPrefs.getInt("bbs_font_size", 1));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String eventName = null;
            int id = v.getId();
            if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.rl_font_size_large) {
                eventName = "正文字号页_大";
                selectFontSize(0);
            } else if (id == R.id.rl_font_size_middle) {
                eventName = "正文字号页_中";
                selectFontSize(1);
            } else if (id == R.id.rl_font_size_small) {
                eventName = "正文字号页_小";
                selectFontSize(2);
            }
            if (eventName != null) {
                MobclickAgent.onEvent(SettingFontSizeActivity.this, eventName, new HashMap<String, String>() {
                    {
                        put("uid", String.valueOf(CurrentUserHolder.getCurrentUser().getUserId()));
                    }
                });
            }
        }
    };

    /**
     * Marks only the image at index and saves the value at once, so there is no separate save
     * step; e.g. index 2 selects only the small row's image.
     */
    private void selectFontSize(int index) {
        for (int i = 0; i < fontSizeImages.length; i++) {
            fontSizeImages[i].setSelected(index == i);
        }
        SettingsPrefs.putInt("bbs_font_size", index);
    }
}
