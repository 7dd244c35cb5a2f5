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

    // the older forum list

    public void applyRefreshButton(View v) {
        styleBackButton(v);
    }

    public void applyMenuButton(View v) {
        styleBackButton(v);
    }

    public void applyMenuButtonNotice(View v) {
        background(v, R.color.accent, R.color.night_bar);
    }

    public void applyListBackground(Context context, View v) {
        applyBackground(context, v);
    }

    public void applyHeaderBackground(Context context, View v) {
        themeFirstItem(v);
    }

    public void applyTitleText(Context context, View v) {
        text(v);
    }

    public void applyInfoText(Context context, View v) {
        text(v);
    }

    public void applyFavoritedIcon(android.widget.ImageView v) {
        v.setImageResource(nightMode ? R.drawable.fav_done_night : R.drawable.fav_done_day);
    }

    public void applyFavoriteIcon(View v) {
    }

    public void applyJoinIcon(View v) {
    }

    public void applyHeaderTitle(Context context, View v) {
        applyTopBar(v);
    }

    public void applyDivider(Context context, View v) {
        background(v, R.color.divider, R.color.night_bar);
    }

    public void applyListDivider(Context context, View v) {
    }

    public void applyPopupList(Context context, View v) {
        applyBackground(context, v);
    }

    // the older thread page

    public void applyTextColor(Context context, View v) {
        text(v);
    }

    public void applyLabelColor(Context context, View v) {
        text(v);
    }

    public void applyTitleTextColor(Context context, View v) {
        text(v);
    }

    public void applySecondaryTextColor(Context context, View v) {
        text(v);
    }

    public void applyListStyle(Context context, View v) {
        applyBackground(context, v);
    }

    public void applyBackIcon(View v) {
        styleBackButton(v);
    }

    public void applyShareIcon(View v) {
        styleBackButton(v);
    }

    public void applySortButton(View v) {
        styleBackButton(v);
    }

    public void applySeparator(View v) {
        applyDivider(null, v);
    }

    public void applyTextBackground(View v) {
        styleEditText(v);
    }

    public void applyEditTextBackground(View v) {
        styleEditText(v);
    }

    public void applyButtonBackground(View v) {
        themeButtonBackground(v);
    }

    // the older editors

    public void applySubmitButtonBackground(View v) {
        themeButtonBackground(v);
    }

    public void applySubmitButtonText(Context context, View v) {
        text(v);
    }

    public void applyTabBarBackground(Context context, View v) {
        applyTopBar(v);
    }

    public void applyToolbarBackground(Context context, View v) {
        applyTopBar(v);
    }

    public void applyCameraButton(View v) {
        styleBackButton(v);
    }

    public void applyEmojiButton(View v) {
        styleBackButton(v);
    }

    public void applyMoreButton(View v) {
        styleBackButton(v);
    }

    public void themeHeaderButton(View v) {
        styleBackButton(v);
    }

    public void themeFaceButton(View v) {
        styleBackButton(v);
    }

    public void themeEmojiSwitch(View v) {
        styleBackButton(v);
    }

    public void themeEmoticonButton(View v) {
        styleBackButton(v);
    }

    public void themeHeaderButtonText(Context context, View v) {
        text(v);
    }

    public void themeCounterText(Context context, View v) {
        text(v);
    }

    public void themeBarBackground(Context context, View v) {
        applyDivider(context, v);
    }

    public void themeDivider(Context context, View v) {
        applyDivider(context, v);
    }

    public void styleButtonBackground(View v) {
        themeButtonBackground(v);
    }

    public void styleInputField(View v) {
        styleEditText(v);
    }

    public void styleInsertImageButton(View v) {
        styleBackButton(v);
    }

    public void styleEmojiButton(View v) {
        styleBackButton(v);
    }

    public void styleFaceButton(View v) {
        styleBackButton(v);
    }

    public void styleButtonText(Context context, View v) {
        text(v);
    }

    public void applyFooterBackground(Context context, View v) {
        applyBackground(context, v);
    }

    public void applyPanelBackground(Context context, View v) {
        applyBackground(context, v);
    }
}
