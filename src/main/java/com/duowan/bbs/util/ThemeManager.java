package com.duowan.bbs.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.duowan.bbs.R;

/**
 * The older screens' day and night colours. BaseActivity sets the mode from the night-mode
 * setting; each screen's applyTheme hands its parts to the methods here.
 */
public class ThemeManager {

    private static final ThemeManager instance = new ThemeManager();

    private boolean nightMode;

    public static ThemeManager getInstance() {
        return instance;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    private void background(View v, int day, int night) {
        if (v != null) {
            v.setBackgroundResource(nightMode ? night : day);
        }
    }

    private void text(View v) {
        if (v instanceof TextView) {
            ((TextView) v).setTextColor(v.getResources().getColor(nightMode ? R.color.night_text : R.color.text_primary));
        }
    }

    // bars and pages

    public void applyTopBar(View v) {
        background(v, R.color.title_bar_bg, R.color.night_bar);
    }

    public void applyBottomBar(Activity activity, View v) {
        applyTopBar(v);
    }

    public void themeTopBar(Context context, View v) {
        applyTopBar(v);
    }

    public void styleTitleBar(View v) {
        applyTopBar(v);
    }

    public void styleHeader(View v) {
        applyTopBar(v);
    }

    public void applyHeaderTextColor(Context context, View v) {
        text(v.findViewById(R.id.title));
    }

    public void applyBackground(Context context, View v) {
        background(v, R.color.page_bg, R.color.night_bg);
    }

    public void applyContainerBackground(View v) {
        applyBackground(null, v);
    }

    // rows, labels and fields

    public void themeFirstItem(View v) {
        background(v, R.color.page_bg, R.color.night_bar);
    }

    public void themeMiddleItem(View v) {
        themeFirstItem(v);
    }

    public void themeLastItem(View v) {
        themeFirstItem(v);
    }

    public void themePicCodeLayout(View v) {
        themeFirstItem(v);
    }

    public void themeLabel(Context context, View v) {
        text(v);
    }

    public void applyStyle(Context context, View v) {
        text(v);
    }

    public void themeEditText(Context context, View v) {
        text(v);
    }

    public void themeButton(Context context, View v) {
        text(v);
    }

    public void styleEditText(View v) {
        background(v, R.color.page_bg, R.color.night_bg);
    }

    public void themeInputBox(View v) {
        styleEditText(v);
    }

    public void themeButtonBackground(View v) {
        background(v, R.color.accent, R.color.night_bar);
    }

    public void styleRegisterText(View v) {
        text(v);
    }

    public void styleForgotPasswordText(View v) {
        text(v);
    }

    // buttons and switches

    public void styleBackButton(View v) {
        background(v, R.color.title_bar_bg, R.color.night_bar);
    }

    public void applyBackButton(View v) {
        styleBackButton(v);
    }

    public void themeBackButton(View v) {
        styleBackButton(v);
    }

    public void styleMenuButton(View v) {
        styleBackButton(v);
    }

    /** A switch shows off (not selected); the screen keeps the value. */
    public void themeSwitchOff(View v) {
        v.setSelected(false);
        v.setBackgroundResource(R.drawable.check_off);
    }

    public void themeSwitchOn(View v) {
        v.setSelected(true);
        v.setBackgroundResource(R.drawable.check_on);
    }

    // the older screens

    public void applyFavoritedIcon(android.widget.ImageView v) {
        v.setImageResource(nightMode ? R.drawable.fav_done_night : R.drawable.fav_done_day);
    }

    public void applyDivider(Context context, View v) {
        background(v, R.color.divider, R.color.night_bar);
    }
}
